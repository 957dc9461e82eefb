/*
 * Condition that holds while remainingLifeDays is at least days, inclusive; for example, 10
 * remaining meets 10.
 */
package cn.calvafen.baipu.core

data class RemainingLifeAtLeast(
    val days: Int,
    override val unmetDescription: String = "来日已不足办完此事",
) : Condition {
    init {
        require(days >= 0)
    }

    override fun isMet(state: LifeState): Boolean = state.remainingLifeDays >= days
}
