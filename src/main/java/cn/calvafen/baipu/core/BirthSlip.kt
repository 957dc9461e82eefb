/*
 * Turns a starting background into an initial LifeState: beginLife builds a base life through
 * LifeFactory, then applies this slip's stat, health and resource values over it.
 */
package cn.calvafen.baipu.core

data class BirthSlip(
    val id: String,
    val title: String,
    val origin: String,
    val talent: String,
    val omen: String,
    val statDelta: StatDelta = StatDelta(),
    val maxHealthDelta: Int = 0,
    val startingCultivation: Int = 0,
    val startingInsight: Int = 0,
    val startingCopper: Int = 10,
    val rarity: BirthRarity = BirthRarity.COMMON,
    val hiddenFlags: Set<String> = emptySet(),
) {
    /**
     * Blank text or negative starting resources throw IllegalArgumentException when the slip is
     * built.
     */
    init {
        require(id.isNotBlank())
        require(title.isNotBlank())
        require(origin.isNotBlank())
        require(talent.isNotBlank())
        require(omen.isNotBlank())
        require(startingCultivation >= 0)
        require(startingInsight >= 0)
        require(startingCopper >= 0)
    }

    fun beginLife(lifeId: String, seed: Long, lifespanDays: Int): LifeState {
        val base = LifeFactory.start(lifeId, seed, lifespanDays)
        val stats = base.stats.withDelta(statDelta)
        val maxHealth = base.maxHealth + maxHealthDelta
        // A negative maxHealthDelta must leave max health above zero, and health starts full.
        require(maxHealth > 0)
        // Base flags are replaced, not merged: the result holds hiddenFlags plus one origin tag
        // built from id.
        return base.copy(
            stats = stats,
            health = maxHealth,
            maxHealth = maxHealth,
            cultivation = startingCultivation,
            insight = startingInsight,
            copper = startingCopper,
            flags = hiddenFlags + "origin:$id",
        )
    }
}
