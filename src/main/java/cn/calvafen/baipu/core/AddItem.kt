/*
 * Effect returning a state copy whose inventory gains the given positive quantity (default one) of
 * one non-blank item.
 */
package cn.calvafen.baipu.core

data class AddItem(val itemId: String, val quantity: Int = 1) : Effect {
    init {
        require(itemId.isNotBlank())
        require(quantity > 0)
    }

    override fun apply(state: LifeState): LifeState =
        state.copy(inventory = state.inventory.add(itemId, quantity))
}
