/*
 * Effect that copies the state with its inventory replaced by the result of inventory.remove for
 * one item and a positive quantity.
 */
package cn.calvafen.baipu.core

data class RemoveItem(val itemId: String, val quantity: Int = 1) : Effect {
    init {
        require(itemId.isNotBlank())
        require(quantity > 0)
    }

    override fun apply(state: LifeState): LifeState =
        state.copy(inventory = state.inventory.remove(itemId, quantity))
}
