/*
 * Condition that holds once remainingLifeDays has fallen to days or fewer, inclusive; for example,
 * 10 remaining meets 10.
 */
package cn.calvafen.baipu.core

data class RemainingLifeAtMost(
    val days: Int,
    override val unmetDescription: String = "暮岁尚远",
) : Condition {
    init {
        require(days >= 0)
    }

    override fun isMet(state: LifeState): Boolean = state.remainingLifeDays <= days
}
