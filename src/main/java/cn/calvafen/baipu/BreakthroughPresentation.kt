/*
 * Display data for a breakthrough choice: its heading texts plus its action options.
 */
package cn.calvafen.baipu

data class BreakthroughPresentation(
    val id: String,
    val eyebrow: String,
    val title: String,
    val body: String,
    val options: List<ActionPresentation>,
)
