/*
 * Holds the display strings for one recuperation entry and its action.
 */
package cn.calvafen.baipu

data class RecuperationPresentation(
    val id: String,
    val label: String,
    val seal: String,
    val paceLabel: String,
    val restNote: String,
    val action: ActionPresentation
)
