/*
 * Immutable record of a beat's text, nullable exclusive deadline and option actions.
 */
package cn.calvafen.baipu

data class WorldBeatPresentation(
    val id: String,
    val chapter: String,
    val title: String,
    val body: String,
    val deadlineExclusive: Long?,
    val options: List<ActionPresentation>
)
