/*
 * Condition met from day value onward, including that day itself.
 */
package cn.calvafen.baipu.core

data class DayAtLeast(
    val value: GameDay,
    override val unmetDescription: String = "时机未到",
) : Condition {
    override fun isMet(state: LifeState): Boolean = state.day >= value
}
