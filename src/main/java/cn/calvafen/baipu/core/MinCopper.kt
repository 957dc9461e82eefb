/*
 * Condition on the life's copper count.
 */
package cn.calvafen.baipu.core

data class MinCopper(
    val value: Int,
    override val unmetDescription: String = "铜钱不足",
) : Condition {
    /**
     * The check is inclusive, so copper equal to value passes.
     */
    override fun isMet(state: LifeState): Boolean = state.copper >= value

    override fun unmetMessage(state: LifeState): String {
        return "$unmetDescription：至少 $value，当前 ${state.copper}"
    }
}
