/*
 * Describes one exchange: its text, both momentum gains and any added statuses.
 */
package cn.calvafen.baipu

internal data class CombatExchangePresentation(
    val title: String,
    val body: String,
    val playerMomentumGain: Int,
    val enemyMomentumGain: Int,
    val addedStatuses: Set<CombatStatusKind> = emptySet(),
)
