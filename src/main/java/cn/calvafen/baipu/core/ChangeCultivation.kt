/*
 * Effect that adds amount to cultivation, never leaving it below zero.
 */
package cn.calvafen.baipu.core

data class ChangeCultivation(val amount: Int) : Effect {
    override fun apply(state: LifeState): LifeState =
        state.copy(cultivation = (state.cultivation + amount).coerceAtLeast(0))
}
