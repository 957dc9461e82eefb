/*
 * Immutable snapshot of one life; init enforces value ranges, and getters derive age and remaining
 * days from day, birthDay and lifespanDays.
 */
package cn.calvafen.baipu.core

/**
 * 一生（Life）的完整状态。
 */
data class LifeState(
    val lifeId: String,
    val seed: Long,
    val random: RandomState,
    val day: GameDay,
    val birthDay: GameDay,
    val lifespanDays: Int,
    val stats: CharacterStats = CharacterStats(),
    val health: Int = 100,
    val maxHealth: Int = 100,
    val cultivation: Int = 0,
    val insight: Int = 0,
    val copper: Int = 10,
    val inventory: InventoryState = InventoryState(),
    val flags: Set<String> = emptySet(),
    val status: LifeStatus = LifeStatus.Ongoing,
    val turns: Int = 0,
    val history: List<TurnRecord> = emptyList(),
) {
    /**
     * Any broken bound throws IllegalArgumentException at construction, so every copy() must keep
     * these ranges too.
     */
    init {
        require(lifeId.isNotBlank())
        require(day >= birthDay)
        require(lifespanDays > 0)
        require(maxHealth > 0)
        require(health in 0..maxHealth)
        require(cultivation >= 0)
        require(insight >= 0)
        require(copper >= 0)
        require(turns >= 0)
    }

    val ageDays: Long get() = day - birthDay
    /**
     * Clamped at zero, so lifespan 100 with age 130 gives 0 rather than -30.
     */
    val remainingLifeDays: Long get() = (lifespanDays - ageDays).coerceAtLeast(0L)
    /**
     * True only while status is Ongoing.
     */
    val isOngoing: Boolean get() = status == LifeStatus.Ongoing
}
