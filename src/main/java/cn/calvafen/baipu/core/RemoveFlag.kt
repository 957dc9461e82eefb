/*
 * Effect returning a copy of the state without the flag; an absent flag changes nothing.
 */
package cn.calvafen.baipu.core

data class RemoveFlag(val flag: String) : Effect {
    init {
        require(flag.isNotBlank())
    }

    override fun apply(state: LifeState): LifeState = state.copy(flags = state.flags - flag)
}
