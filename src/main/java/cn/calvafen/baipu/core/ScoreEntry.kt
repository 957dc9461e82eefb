/*
 * Scored line item with an id, a display label and points.
 */
package cn.calvafen.baipu.core

data class ScoreEntry(
    val id: String,
    val label: String,
    val points: Int,
)
