/*
 * Immutable record joining a good's text fields, its ItemPresentation and its actions.
 */
package cn.calvafen.baipu

data class SupplyGoodPresentation(
    val id: String,
    val label: String,
    val seal: String,
    val item: ItemPresentation,
    val actions: List<ActionPresentation>
)
