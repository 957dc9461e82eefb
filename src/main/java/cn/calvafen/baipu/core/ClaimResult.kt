/*
 * Outcome of a claim attempt: every variant carries a PermanentLedger, and only Claimed also
 * carries the LifeSettlement.
 */
package cn.calvafen.baipu.core

sealed interface ClaimResult {
    data class Claimed(
        val settlement: LifeSettlement,
        val ledger: PermanentLedger,
    ) : ClaimResult

    data class AlreadyClaimed(val ledger: PermanentLedger) : ClaimResult

    data class LifeNotEnded(val ledger: PermanentLedger) : ClaimResult
}
