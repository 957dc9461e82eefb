/*
 * Holds one item id with a positive quantity and rejects blank ids.
 */
package cn.calvafen.baipu.core

data class ItemStack(val itemId: String, val quantity: Int) {
    init {
        require(itemId.isNotBlank())
        require(quantity > 0)
    }
}
