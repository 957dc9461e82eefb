/*
 * Immutable display text for one livelihood entry and the single action it offers.
 */
package cn.calvafen.baipu

data class LivelihoodPresentation(
    val id: String,
    val label: String,
    val seal: String,
    val progressLabel: String,
    val workNote: String,
    val action: ActionPresentation
)
