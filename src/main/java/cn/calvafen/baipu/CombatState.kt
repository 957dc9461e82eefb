/*
 * Holds an immutable snapshot of one combat encounter, tied to an action id and seed, and its init
 * block rejects any counter outside fixed ranges.
 */
package cn.calvafen.baipu

data class CombatState(
    val actionId: String,
    val seed: Long,
    val phase: Int = 1,
    val round: Int = 1,
    val playerMomentum: Int = 0,
    val enemyMomentum: Int = 0,
    val lastExchangeTitle: String? = null,
    val lastExchangeBody: String? = null,
    val trueEssence: Int = 0,
    val mind: Int = 0,
    val usedTechniqueIds: Set<String> = emptySet(),
    val statuses: Set<CombatStatusKind> = emptySet(),
) {
    init {
        require(actionId.isNotBlank())
        require(phase in 1..3)
        // Each failed require throws IllegalArgumentException, so copy() with round = 6 also
        // fails.
        require(round in 1..5)
        require(playerMomentum in 0..10)
        require(enemyMomentum in 0..10)
        require(trueEssence in 0..20)
        require(mind in 0..20)
        require(usedTechniqueIds.size <= 4)
        require(usedTechniqueIds.all { it.isNotBlank() })
        // A set of enum values can't exceed the entry count, so this check always passes.
        require(statuses.size <= CombatStatusKind.entries.size)
    }
}
