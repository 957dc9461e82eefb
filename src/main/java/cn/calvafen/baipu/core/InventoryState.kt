/*
 * Models a carried inventory as an immutable value with three item lists: stacks that take up to
 * capacity slots, overflow for items that arrived with no free slot, and storage kept apart from
 * both. Each operation returns a new state through copy, or the same instance when nothing
 * changes, so callers must keep the returned value. The init checks allow one entry per item id
 * within each list and keep an id out of stacks and overflow at once, while storage may share ids
 * with either.
 */
package cn.calvafen.baipu.core

data class InventoryState(
    val capacity: Int = 12,
    val stacks: List<ItemStack> = emptyList(),
    val overflow: List<ItemStack> = emptyList(),
    val storage: List<ItemStack> = emptyList(),
) {
    init {
        require(capacity > 0)
        require(stacks.size <= capacity)
        require(stacks.map { it.itemId }.distinct().size == stacks.size)
        require(overflow.map { it.itemId }.distinct().size == overflow.size)
        require(storage.map { it.itemId }.distinct().size == storage.size)
        // Because stacks and overflow never share an id, add can grow whichever one holds the id
        // without merging the two.
        require(stacks.none { carried -> overflow.any { it.itemId == carried.itemId } })
    }

    val occupiedSlots: Int get() = stacks.size

    fun quantityOf(itemId: String): Int = stacks.firstOrNull { it.itemId == itemId }?.quantity ?: 0

    fun storedQuantityOf(itemId: String): Int = storage.firstOrNull { it.itemId == itemId }?.quantity ?: 0

    fun totalQuantityOf(itemId: String): Int =
        quantityOf(itemId) +
            (overflow.firstOrNull { it.itemId == itemId }?.quantity ?: 0) +
            storedQuantityOf(itemId)

    /**
     * Growth goes first to an existing stack, then to an existing overflow entry, and only a new
     * id takes a slot; with all 12 default slots filled, a new id lands in overflow.
     */
    fun add(itemId: String, quantity: Int = 1): InventoryState {
        require(itemId.isNotBlank())
        require(quantity > 0)
        val existingIndex = stacks.indexOfFirst { it.itemId == itemId }
        if (existingIndex >= 0) {
            return copy(stacks = stacks.incrementAt(existingIndex, quantity))
        }
        val overflowIndex = overflow.indexOfFirst { it.itemId == itemId }
        if (overflowIndex >= 0) {
            return copy(overflow = overflow.incrementAt(overflowIndex, quantity))
        }
        if (stacks.size < capacity) {
            return copy(stacks = stacks + ItemStack(itemId, quantity))
        }
        return copy(overflow = overflow + ItemStack(itemId, quantity))
    }

    /**
     * Takes only from carried stacks; asking for more than is held, or for an id not carried,
     * leaves the state unchanged rather than failing, and removing 3 of 3 drops the stack and
     * frees its slot.
     */
    fun remove(itemId: String, quantity: Int = 1): InventoryState {
        require(quantity > 0)
        val index = stacks.indexOfFirst { it.itemId == itemId }
        if (index < 0 || stacks[index].quantity < quantity) return this
        val remainingQuantity = stacks[index].quantity - quantity
        val updated = if (remainingQuantity == 0) {
            stacks.filterIndexed { currentIndex, _ -> currentIndex != index }
        } else {
            stacks.mapIndexed { currentIndex, stack ->
                if (currentIndex == index) stack.copy(quantity = remainingQuantity) else stack
            }
        }
        return copy(stacks = updated)
    }

    /**
     * Drops the whole entry from one list whatever its quantity, and returns the same instance
     * when the id was absent.
     */
    fun discard(itemId: String, fromOverflow: Boolean = false): InventoryState {
        val source = if (fromOverflow) overflow else stacks
        val updated = source.filterNot { it.itemId == itemId }
        if (updated.size == source.size) return this
        return if (fromOverflow) copy(overflow = updated) else copy(stacks = updated)
    }

    /**
     * Moves an overflow entry into a free slot as a whole; when every slot is taken or the id is
     * absent, nothing changes.
     */
    fun stowOverflow(itemId: String): InventoryState {
        if (stacks.size >= capacity) return this
        val item = overflow.firstOrNull { it.itemId == itemId } ?: return this
        return copy(
            stacks = stacks + item,
            overflow = overflow.filterNot { it.itemId == itemId },
        )
    }

    /**
     * No slot check is made here, since this class puts no size limit on storage; the whole entry
     * leaves its source list.
     */
    fun store(itemId: String, fromOverflow: Boolean = false): InventoryState {
        val source = if (fromOverflow) overflow else stacks
        val item = source.firstOrNull { it.itemId == itemId } ?: return this
        val withoutSource = source.filterNot { it.itemId == itemId }
        val storedAfter = storage.addOrIncrement(item)
        return if (fromOverflow) {
            copy(overflow = withoutSource, storage = storedAfter)
        } else {
            copy(stacks = withoutSource, storage = storedAfter)
        }
    }

    fun withdraw(itemId: String): InventoryState {
        val item = storage.firstOrNull { it.itemId == itemId } ?: return this
        val index = stacks.indexOfFirst { it.itemId == itemId }
        // A free slot is needed only when the item is not already carried; the whole stored
        // quantity moves, and an overflow entry of the same item joins it in that slot.
        if (index < 0 && stacks.size >= capacity) return this
        return copy(
            stacks = if (index >= 0) stacks.incrementAt(index, item.quantity) else stacks + ItemStack(itemId, totalQuantityOf(itemId)),
            overflow = overflow.filterNot { it.itemId == itemId },
            storage = storage.filterNot { it.itemId == itemId },
        )
    }

    fun discardStored(itemId: String): InventoryState {
        val updated = storage.filterNot { it.itemId == itemId }
        return if (updated.size == storage.size) this else copy(storage = updated)
    }

    fun shrinkCapacityBy(slots: Int): InventoryState {
        require(slots > 0)
        // With capacity 12, shrinking by 20 gives -8, which is raised to 1; when capacity is
        // already 1, the next check returns the state unchanged.
        val nextCapacity = (capacity - slots).coerceAtLeast(1)
        if (nextCapacity >= capacity) return this
        // Stacks are kept in list order: shrinking 5 slots by 2 keeps the first 3 stacks and sends
        // the rest to overflow.
        val kept = stacks.take(nextCapacity)
        // Stacks that no longer fit are merged into the overflow.
        val displaced = stacks.drop(nextCapacity).fold(overflow) { entries, stack ->
            entries.addOrIncrement(stack)
        }
        return copy(capacity = nextCapacity, stacks = kept, overflow = displaced)
    }
}
