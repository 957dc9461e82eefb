/*
 * Condition requiring at least quantity units of one item; its failure message reports both the
 * required and the current amounts.
 */
package cn.calvafen.baipu.core

data class HasItem(
    val itemId: String,
    val quantity: Int = 1,
    val itemName: String = itemId,
) : Condition {
    init {
        require(itemId.isNotBlank())
        require(quantity > 0)
    }

    override val unmetDescription: String = "缺少$itemName"
    override fun isMet(state: LifeState): Boolean = state.inventory.quantityOf(itemId) >= quantity
    override fun unmetMessage(state: LifeState): String =
        "$unmetDescription：需要 $quantity，现有 ${state.inventory.quantityOf(itemId)}"
}
