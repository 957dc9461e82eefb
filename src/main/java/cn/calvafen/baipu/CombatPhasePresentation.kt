/*
 * Describes a combat phase: its texts, both starting momentums, a momentum target, a round limit
 * and its intents, all checked on construction.
 */
package cn.calvafen.baipu

internal data class CombatPhasePresentation(
    val name: String,
    val seal: String,
    val scene: String,
    val startingPlayerMomentum: Int,
    val startingEnemyMomentum: Int,
    val momentumTarget: Int,
    val maxRounds: Int,
    val intents: List<CombatIntentPresentation>,
) {
    /**
     * A blank text, an out-of-range number or empty intents throws IllegalArgumentException; for
     * example, maxRounds 6 fails.
     */
    init {
        require(name.isNotBlank())
        require(seal.isNotBlank())
        require(scene.isNotBlank())
        require(startingPlayerMomentum in 0..10)
        require(startingEnemyMomentum in 0..10)
        require(momentumTarget in 3..10)
        require(maxRounds in 2..5)
        require(intents.isNotEmpty())
    }
}
