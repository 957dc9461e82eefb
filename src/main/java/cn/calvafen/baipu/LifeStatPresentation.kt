/*
 * Carries one stat's display values, with readiness and resonance flags, as plain immutable data.
 */
package cn.calvafen.baipu

data class LifeStatPresentation(
    val id: String,
    val label: String,
    val seal: String,
    val value: Int,
    val role: String,
    val resonance: String,
    val isReady: Boolean,
    val hasResonated: Boolean
)
