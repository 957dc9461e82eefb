/*
 * A date held as a year number and a day within it.
 */
package cn.calvafen.baipu.core

data class CalendarDate(
    val year: Int,
    val dayOfYear: Int,
)
