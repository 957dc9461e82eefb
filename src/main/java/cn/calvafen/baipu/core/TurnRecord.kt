/*
 * One turn's action, start and end day, optional event and summary.
 */
package cn.calvafen.baipu.core

data class TurnRecord(
    val turn: Int,
    val actionId: String,
    val startedAt: GameDay,
    val endedAt: GameDay,
    val eventId: String?,
    val summary: String,
)
