/*
 * Lists the three kinds that an intent presentation can be tagged with.
 */
package cn.calvafen.baipu

internal enum class CombatIntentKind {
    ASSAULT,
    GATHER,
    CIRCLE,
}
