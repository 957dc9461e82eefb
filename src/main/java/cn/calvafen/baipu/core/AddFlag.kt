/*
 * Effect returning a copy of the state with one non-blank flag added.
 */
package cn.calvafen.baipu.core

data class AddFlag(val flag: String) : Effect {
    init {
        require(flag.isNotBlank())
    }

    override fun apply(state: LifeState): LifeState =
        state.copy(flags = state.flags + flag)
}
