/*
 * Outcome of an action: Applied carries the resulting state and its turn record, while Rejected
 * carries a state with reasons.
 */
package cn.calvafen.baipu.core

sealed interface PerformResult {
    data class Applied(
        val state: LifeState,
        val record: TurnRecord,
    ) : PerformResult

    data class Rejected(
        val state: LifeState,
        val reasons: List<String>,
    ) : PerformResult
}
