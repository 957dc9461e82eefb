/*
 * Raises inventory capacity by a positive slot count on every apply, with no flag check.
 */
package cn.calvafen.baipu.core

data class ExpandInventoryCapacity(
    val slots: Int,
) : Effect {
    init {
        require(slots > 0)
    }

    override fun apply(state: LifeState): LifeState = state.copy(
        inventory = state.inventory.copy(capacity = state.inventory.capacity + slots),
    )
}
