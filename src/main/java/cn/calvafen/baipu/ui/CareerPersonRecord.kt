/*
 * Immutable value holding a person's name, stage, memory text and two integer life fields.
 */
package cn.calvafen.baipu.ui

internal data class CareerPersonRecord(
    val name: String,
    val stage: String,
    val memory: String,
    val lifeCount: Int,
    val latestLifeNumber: Int,
)
