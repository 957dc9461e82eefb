/*
 * Effect that adds amount to copper, flooring the result at zero.
 */
package cn.calvafen.baipu.core

data class ChangeCopper(val amount: Int) : Effect {
    override fun apply(state: LifeState): LifeState =
        state.copy(copper = (state.copper + amount).coerceAtLeast(0))
}
