/*
 * Counts game days from zero, moves forward by a duration with overflow checked, and converts to a
 * one-based year and day of year.
 */
package cn.calvafen.baipu.core

@JvmInline
value class GameDay(
    val value: Long,
) : Comparable<GameDay> {
    init {
        require(value >= 0) { "Game day cannot be negative." }
    }

    operator fun plus(duration: GameDuration): GameDay = GameDay(Math.addExact(value, duration.days.toLong()))

    /**
     * The difference is signed: a later other gives a negative count.
     */
    operator fun minus(other: GameDay): Long = value - other.value

    override fun compareTo(other: GameDay): Int = value.compareTo(other.value)

    /**
     * Example: day 725 with 360 days per year gives year 3, day 6.
     */
    fun toCalendarDate(daysPerYear: Int = 360): CalendarDate {
        require(daysPerYear > 0) { "Days per year must be positive." }
        return CalendarDate(
            year = (value / daysPerYear).toInt() + 1,
            dayOfYear = (value % daysPerYear).toInt() + 1,
        )
    }
}
