/*
 * Display data for an alchemy choice: its text, ingredients as string-and-number pairs, and action
 * options.
 */
package cn.calvafen.baipu

data class AlchemyPresentation(
    val id: String,
    val title: String,
    val body: String,
    val ingredients: List<Pair<String, Int>>,
    val options: List<ActionPresentation>,
)
