/*
 * Condition met only while flag is absent from the state's flags.
 */
package cn.calvafen.baipu.core

data class MissingFlag(
    val flag: String,
    override val unmetDescription: String = "这段经历已经发生",
) : Condition {
    override fun isMet(state: LifeState): Boolean = flag !in state.flags
}
