/*
 * Holds mark counts, claimed and unlocked ID sets, per-realm first-life IDs and destiny stat
 * growth as one immutable, validated record.
 */
package cn.calvafen.baipu.core

data class PermanentLedger(
    val availableMarks: Int = 0,
    val cumulativeMarks: Int = 0,
    val claimedLifeIds: Set<String> = emptySet(),
    val unlockedDestinyNodes: Set<String> = emptySet(),
    val realmFirstLifeIds: Map<String, String> = emptyMap(),
    val destinyStatGrowth: DestinyStatGrowth = DestinyStatGrowth(),
) {
    init {
        require(availableMarks >= 0)
        require(cumulativeMarks >= 0)
        // The available count must stay within the cumulative count, so 5 available with 3
        // cumulative throws IllegalArgumentException.
        require(availableMarks <= cumulativeMarks)
        require(realmFirstLifeIds.keys.none(String::isBlank))
        require(realmFirstLifeIds.values.none(String::isBlank))
    }
}
