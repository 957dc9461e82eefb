/*
 * Carries one aspiration's display text, its progress as a "met/total" label and fraction, and
 * whether it is chosen or fulfilled.
 */
package cn.calvafen.baipu

data class LifeAspirationPresentation(
    val id: String,
    val tabLabel: String,
    val name: String,
    val seal: String,
    val verse: String,
    val goal: String,
    val reward: String,
    val completionVerse: String,
    val progressLabel: String,
    val progressFraction: Float,
    val isSelected: Boolean,
    val isFulfilled: Boolean,
)
