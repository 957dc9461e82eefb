/*
 * Pairs a life's ending reason with its score entries.
 */
package cn.calvafen.baipu.core

/** 一生结算：各项评分及其总分。 */
data class LifeSettlement(
    val lifeId: String,
    val endingReason: EndingReason,
    val entries: List<ScoreEntry>,
) {
    /**
     * Computed once at construction; an empty list gives 0.
     */
    val totalPoints: Int = entries.sumOf { it.points }
}
