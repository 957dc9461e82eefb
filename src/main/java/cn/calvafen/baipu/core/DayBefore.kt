/*
 * Condition met strictly before day value, the exact complement of DayAtLeast for the same value.
 */
package cn.calvafen.baipu.core

data class DayBefore(
    val value: GameDay,
    override val unmetDescription: String = "时机已过",
) : Condition {
    override fun isMet(state: LifeState): Boolean = state.day < value
}
