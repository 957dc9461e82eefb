/*
 * Indexes actions and events by unique id and groups events by pool id, failing at construction
 * when an action with a positive event chance names a pool that has no events.
 */
package cn.calvafen.baipu.core

class GameCatalog(
    actions: List<GameAction>,
    events: List<StoryEvent>,
) {
    private val actionsById = actions.requireUniqueIds { it.id }.associateBy { it.id }
    private val uniqueEvents = events.requireUniqueIds { it.id }
    private val eventsById = uniqueEvents.associateBy { it.id }
    private val eventsByPool = uniqueEvents.groupBy { it.poolId }

    init {
        // Actions with chance 0 are skipped, so they may name empty pools; the error lists each
        // missing pool once, sorted.
        val missingPools = actionsById.values
            .filter { it.eventChancePercent > 0 }
            .mapNotNull { it.eventPoolId }
            .filterNot { it in eventsByPool }
            .distinct()
            .sorted()
        require(missingPools.isEmpty()) { "Catalog actions reference missing event pools: ${missingPools.joinToString()}" }
    }

    fun action(id: String): GameAction? = actionsById[id]

    fun event(id: String): StoryEvent? = eventsById[id]

    /**
     * An unknown pool yields an empty list rather than null.
     */
    fun events(poolId: String): List<StoryEvent> = eventsByPool[poolId].orEmpty()
}
