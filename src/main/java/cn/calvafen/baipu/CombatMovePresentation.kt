/*
 * Attaches a display name, seal and description to one combat move.
 */
package cn.calvafen.baipu

internal data class CombatMovePresentation(
    val move: CombatMove,
    val name: String,
    val seal: String,
    val description: String,
)
