/*
 * List helpers that add a stack's quantity to the first stack with the same itemId, or append the
 * stack when none matches.
 */
package cn.calvafen.baipu.core

internal fun List<ItemStack>.incrementAt(index: Int, quantity: Int): List<ItemStack> =
    mapIndexed { itemIndex, stack -> if (itemIndex == index) stack.copy(quantity = stack.quantity + quantity) else stack }

internal fun List<ItemStack>.addOrIncrement(incoming: ItemStack): List<ItemStack> {
    val index = indexOfFirst { it.itemId == incoming.itemId }
    return if (index >= 0) incrementAt(index, incoming.quantity) else this + incoming
}
