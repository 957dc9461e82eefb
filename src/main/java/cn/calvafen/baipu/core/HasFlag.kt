/*
 * Condition met only when the life's flags contain the given flag.
 */
package cn.calvafen.baipu.core

data class HasFlag(
    val flag: String,
    override val unmetDescription: String = "缺少必要经历",
) : Condition {
    override fun isMet(state: LifeState): Boolean = flag in state.flags
}
