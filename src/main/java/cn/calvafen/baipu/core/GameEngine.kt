/*
 * Advances one life by a single action. A turn is rejected, with the state returned unchanged,
 * when the life is over, the action is unknown or its requirements fail. Otherwise the day moves
 * forward, the action's effects apply, at most one event from the action's pool may apply, death
 * is checked and a turn record is appended. The random generator lives in the state and is written
 * back after each draw.
 */
package cn.calvafen.baipu.core

class GameEngine {
    fun perform(state: LifeState, command: ActionCommand, catalog: GameCatalog): PerformResult =
        performInternal(state, command, catalog, forcedEventId = null)

    /**
     * The forced event is rejected if it is missing, belongs to another pool, or fails its
     * conditions after the action's effects; no random number is drawn for it.
     */
    fun performWithEvent(
        state: LifeState,
        command: ActionCommand,
        eventId: String,
        catalog: GameCatalog,
    ): PerformResult = performInternal(state, command, catalog, forcedEventId = eventId)

    private fun performInternal(
        state: LifeState,
        command: ActionCommand,
        catalog: GameCatalog,
        forcedEventId: String?,
    ): PerformResult {
        if (!state.isOngoing) return PerformResult.Rejected(state, listOf("这一世已经结束"))
        val action = catalog.action(command.actionId)
            ?: return PerformResult.Rejected(state, listOf("此举已不可行，请重新选择。"))
        // Every unmet requirement adds a message, so the caller sees all failures at once.
        val rejections = action.requirements.filterNot { it.isMet(state) }.map { it.unmetMessage(state) }
        if (rejections.isNotEmpty()) return PerformResult.Rejected(state, rejections)

        val preselectedEvent = forcedEventId?.let { eventId ->
            catalog.event(eventId)
                ?.takeIf { it.poolId == action.eventPoolId }
                ?: return PerformResult.Rejected(state, listOf("眼前战局已经变化"))
        }

        val startedAt = state.day
        val endsAt = state.day + action.duration
        val naturalDeathAt = state.birthDay + GameDuration(state.lifespanDays)
        // This check runs before any effects. Birth day 0, lifespan 100, day 95 and duration 5 end
        // the life at day 100 with no effects, no event and no random draw.
        if (endsAt >= naturalDeathAt) {
            val dead = state.copy(
                status = LifeStatus.Ended(EndingReason.NATURAL_DEATH, naturalDeathAt),
                day = naturalDeathAt,
            )
            val record = TurnRecord(
                turn = state.turns + 1,
                actionId = action.id,
                startedAt = startedAt,
                endedAt = naturalDeathAt,
                eventId = null,
                summary = "${action.name}未竟，寿数已尽",
            )
            return PerformResult.Applied(dead.copy(turns = state.turns + 1, history = state.history + record), record)
        }

        var next = state.copy(day = endsAt)
        // Effects run in list order before event selection, so event conditions are tested against
        // the post-action state.
        action.effects.forEach { next = it.apply(next) }
        val selectedEvent = if (preselectedEvent != null) {
            preselectedEvent.takeIf { event -> event.conditions.all { it.isMet(next) } }
                ?.let { EventSelection(it, next.random) }
                ?: return PerformResult.Rejected(state, listOf("眼前战局已经变化"))
        } else {
            selectEvent(next, action, catalog)
        }
        next = next.copy(random = selectedEvent.random)
        selectedEvent.event?.effects?.forEach { next = it.apply(next) }
        next = closeLifeIfNeeded(next)

        val record = TurnRecord(
            turn = state.turns + 1,
            actionId = action.id,
            startedAt = startedAt,
            endedAt = next.day,
            eventId = selectedEvent.event?.id,
            summary = selectedEvent.event?.title ?: action.name,
        )
        next = next.copy(turns = state.turns + 1, history = state.history + record)
        return PerformResult.Applied(next, record)
    }

    private fun selectEvent(state: LifeState, action: GameAction, catalog: GameCatalog): EventSelection {
        val poolId = action.eventPoolId ?: return EventSelection(null, state.random)
        if (action.eventChancePercent == 0) return EventSelection(null, state.random)

        // A roll below eventChancePercent triggers an event: with 30, roll 29 fires and roll 30
        // does not; the draw is consumed either way.
        val (roll, afterRoll) = state.random.nextInt(100)
        if (roll >= action.eventChancePercent) return EventSelection(null, afterRoll)

        val eligible = catalog.events(poolId).filter { event -> event.conditions.all { it.isMet(state) } }
        if (eligible.isEmpty()) return EventSelection(null, afterRoll)

        val previousEventId = state.history.lastOrNull()?.eventId
        // The previous turn's event is skipped unless it is the only eligible one, avoiding
        // immediate repeats.
        val preferredEvents = eligible.filterNot { it.id == previousEventId }.ifEmpty { eligible }
        val totalWeight = preferredEvents.sumOf { it.weight }
        val (picked, afterPick) = afterRoll.nextInt(totalWeight)
        var remaining = picked
        // Weights 2, 3 and 5 with picked 4 leave remaining at 2 and then -1, so the second event
        // is selected.
        val selected = preferredEvents.first { event ->
            remaining -= event.weight
            remaining < 0
        }
        return EventSelection(selected, afterPick)
    }

    private fun closeLifeIfNeeded(state: LifeState): LifeState = when {
        !state.isOngoing -> state
        // Wounds are checked before age, so a life meeting both ends with WOUNDS.
        state.health <= 0 -> state.copy(status = LifeStatus.Ended(EndingReason.WOUNDS, state.day))
        state.ageDays >= state.lifespanDays -> state.copy(
            status = LifeStatus.Ended(EndingReason.NATURAL_DEATH, state.day),
        )
        else -> state
    }
}
