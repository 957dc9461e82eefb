/*
 * Outcome of an action: its text, change lines, and error and major flags.
 */
package cn.calvafen.baipu

data class ActionFeedback(
    val title: String,
    val body: String,
    val changes: List<String> = emptyList(),
    val isError: Boolean = false,
    val isMajor: Boolean = false,
)
