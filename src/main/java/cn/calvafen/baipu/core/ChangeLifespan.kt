/*
 * Effect adjusting lifespanDays by amount, never below one: 5 plus −10 gives 1.
 */
package cn.calvafen.baipu.core

data class ChangeLifespan(val amount: Int) : Effect {
    override fun apply(state: LifeState): LifeState =
        state.copy(lifespanDays = (state.lifespanDays + amount).coerceAtLeast(1))
}
