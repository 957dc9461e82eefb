/*
 * Effect that shifts health by amount, clamped between zero and the current maxHealth.
 */
package cn.calvafen.baipu.core

data class ChangeHealth(val amount: Int) : Effect {
    override fun apply(state: LifeState): LifeState =
        state.copy(health = (state.health + amount).coerceIn(0, state.maxHealth))
}
