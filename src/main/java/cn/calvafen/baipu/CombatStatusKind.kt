/*
 * Lists the status kinds that CombatState.statuses can hold.
 */
package cn.calvafen.baipu

enum class CombatStatusKind {
    VEIN_GUARD,
    BELL_ECHO,
}
