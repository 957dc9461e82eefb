/*
 * Lists the three moves; each intent names one as strong and one as neutral.
 */
package cn.calvafen.baipu

internal enum class CombatMove {
    HOLD,
    CUT,
    PRESS,
}
