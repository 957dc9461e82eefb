/*
 * Carries what the forging screen shows: its text, ingredient and count pairs, action options and
 * artifacts.
 */
package cn.calvafen.baipu

data class ForgingPresentation(
    val id: String,
    val title: String,
    val body: String,
    val ingredients: List<Pair<String, Int>>,
    val options: List<ActionPresentation>,
    val artifacts: List<ArtifactPresentation>
)
