/*
 * Pairs the drawn slips with the random state left after drawing, for chaining later draws.
 */
package cn.calvafen.baipu.core

data class BirthDraw(
    val slips: List<BirthSlip>,
    val random: RandomState
)
