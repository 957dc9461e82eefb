/*
 * An effect that ends the life with a reason, recording the current day as atDay.
 */
package cn.calvafen.baipu.core

data class EndLife(val reason: EndingReason) : Effect {
    override fun apply(state: LifeState): LifeState = state.copy(
        health = if (reason == EndingReason.WOUNDS) 0 else state.health,
        status = LifeStatus.Ended(reason = reason, atDay = state.day),
    )
}
