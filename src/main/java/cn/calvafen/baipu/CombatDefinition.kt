/*
 * Defines one combat by its action, opponent, outcome events and one to three phases, all checked
 * at construction.
 */
package cn.calvafen.baipu

internal data class CombatDefinition(
    val actionId: String,
    val chapter: String,
    val opponentName: String,
    val victoryEventId: String,
    val defeatEventId: String,
    val phases: List<CombatPhasePresentation>,
    val encounterId: String? = null,
    val worldBeatId: String? = null,
    val enemyPower: Int? = null
) {
    init {
        require(actionId.isNotBlank())
        require(chapter.isNotBlank())
        require(opponentName.isNotBlank())
        require(victoryEventId.isNotBlank())
        require(defeatEventId.isNotBlank())
        require(phases.isNotEmpty())
        require(phases.size <= 3)
        // Exactly one of encounterId and worldBeatId must be non-null; both null or both set
        // throws.
        require((encounterId == null) != (worldBeatId == null))
        // World-beat combats must also supply enemyPower; encounter combats may leave it null.
        require(worldBeatId == null || enemyPower != null)
    }
}
