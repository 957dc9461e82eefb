/*
 * Ended records the reason and the day the life ended; Ongoing carries no data.
 */
package cn.calvafen.baipu.core

/** 一生的状态：进行中，或已在某日因某原因结束。 */
sealed interface LifeStatus {
    data object Ongoing : LifeStatus
    data class Ended(val reason: EndingReason, val atDay: GameDay) : LifeStatus
}
