/*
 * Condition met when cultivation reaches value, inclusive; its unmet message shows the required
 * minimum beside the current cultivation.
 */
package cn.calvafen.baipu.core

data class MinCultivation(
    val value: Int,
    override val unmetDescription: String = "修为不足",
) : Condition {
    override fun isMet(state: LifeState): Boolean = state.cultivation >= value

    override fun unmetMessage(state: LifeState): String =
        "$unmetDescription：至少 $value，当前 ${state.cultivation}"
}
