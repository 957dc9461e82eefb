/*
 * Ends a flagged temporary inventory expansion by shrinking capacity by the given slots and
 * clearing the flag.
 */
package cn.calvafen.baipu.core

data class EndTemporaryInventoryExpansion(
    val flag: String,
    val slots: Int,
) : Effect {
    init {
        require(flag.isNotBlank())
        require(slots > 0)
    }

    override fun apply(state: LifeState): LifeState {
        // Without the flag the state comes back unchanged, so a second apply shrinks nothing.
        if (flag !in state.flags) return state
        return state.copy(
            inventory = state.inventory.shrinkCapacityBy(slots),
            flags = state.flags - flag,
        )
    }
}
