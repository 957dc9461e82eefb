/*
 * Growth ranks for the same five attributes as CharacterStats, each defaulting to 0.
 */
package cn.calvafen.baipu.core

data class DestinyStatGrowth(
    val root: Int = 0,
    val understanding: Int = 0,
    val physique: Int = 0,
    val spirit: Int = 0,
    val mind: Int = 0,
) {
    /**
     * Any rank below 0 or above MAX_RANK throws IllegalArgumentException at construction.
     */
    init {
        require(root >= 0 && root <= MAX_RANK)
        require(understanding >= 0 && understanding <= MAX_RANK)
        require(physique >= 0 && physique <= MAX_RANK)
        require(spirit >= 0 && spirit <= MAX_RANK)
        require(mind >= 0 && mind <= MAX_RANK)
    }

    /**
     * Sums all five ranks, so it lies between 0 and 25; ranks 5, 3, 0, 0, 1 give 9.
     */
    val totalRanks: Int
        get() = root + understanding + physique + spirit + mind

    companion object {
        const val MAX_RANK = 5
    }
}
