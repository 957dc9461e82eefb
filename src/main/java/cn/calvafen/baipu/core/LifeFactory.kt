/*
 * Builds a fresh LifeState whose RandomState is seeded from the same seed and whose birthDay
 * equals the starting day.
 */
package cn.calvafen.baipu.core

/**
 * 创建新一生。
 */
object LifeFactory {
    fun start(
        lifeId: String,
        seed: Long,
        lifespanDays: Int,
        startingDay: GameDay = GameDay(0),
    ): LifeState = LifeState(
        lifeId = lifeId,
        seed = seed,
        random = RandomState(seed),
        day = startingDay,
        birthDay = startingDay,
        lifespanDays = lifespanDays,
    )
}
