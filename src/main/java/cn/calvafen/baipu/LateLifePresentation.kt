/*
 * Display text and choices for one late-life stage.
 */
package cn.calvafen.baipu

data class LateLifePresentation(
    val stage: String,
    val title: String,
    val body: String,
    val options: List<ActionPresentation>,
)
