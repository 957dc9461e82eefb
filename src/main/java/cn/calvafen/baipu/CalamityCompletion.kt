/*
 * Pairs a LifeState with a CalamityPresentation, returning both as one immutable value.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.LifeState

internal data class CalamityCompletion(
    val state: LifeState,
    val calamity: CalamityPresentation
)
