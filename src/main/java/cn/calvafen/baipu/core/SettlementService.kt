/*
 * Claims an ended life's settlement once, returning it with a ledger copy that adds its points to
 * both mark totals and records the life as claimed.
 */
package cn.calvafen.baipu.core

class SettlementService(
    private val calculator: SettlementCalculator = SettlementCalculator(),
) {
    fun claim(
        state: LifeState,
        ledger: PermanentLedger,
    ): ClaimResult {
        if (state.isOngoing) {
            return ClaimResult.LifeNotEnded(ledger)
        }
        // A second claim for the same life returns the ledger unchanged, so no points are added
        // twice.
        if (state.lifeId in ledger.claimedLifeIds) {
            return ClaimResult.AlreadyClaimed(ledger)
        }
        val settlement = calculator.calculate(state, ledger)
        val firstLives = ledger.realmFirstLifeIds.toMutableMap()
        // putIfAbsent keeps any earlier first-arrival life; only unrecorded realms get this life's
        // id.
        calculator.reachedRealmFlags(state).forEach { realmFlag ->
            firstLives.putIfAbsent(realmFlag, state.lifeId)
        }
        val updatedLedger = ledger.copy(
            availableMarks = ledger.availableMarks + settlement.totalPoints,
            cumulativeMarks = ledger.cumulativeMarks + settlement.totalPoints,
            claimedLifeIds = ledger.claimedLifeIds + state.lifeId,
            realmFirstLifeIds = firstLives,
        )
        return ClaimResult.Claimed(
            settlement = settlement,
            ledger = updatedLedger,
        )
    }
}
