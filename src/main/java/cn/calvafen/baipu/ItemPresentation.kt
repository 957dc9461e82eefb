/*
 * Display data for one item, with an optional use action.
 */
package cn.calvafen.baipu

data class ItemPresentation(
    val id: String,
    val name: String,
    val kind: String,
    val description: String,
    val useActionId: String? = null,
)
