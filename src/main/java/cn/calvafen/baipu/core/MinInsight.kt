/*
 * Condition met when insight reaches value; its unmet message pairs the required minimum with
 * current insight.
 */
package cn.calvafen.baipu.core

data class MinInsight(
    val value: Int,
    override val unmetDescription: String = "见识不足",
) : Condition {
    override fun isMet(state: LifeState): Boolean = state.insight >= value

    override fun unmetMessage(state: LifeState): String =
        "$unmetDescription：至少 $value，当前 ${state.insight}"
}
