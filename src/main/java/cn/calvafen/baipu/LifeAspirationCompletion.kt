/*
 * Pairs the life state after an aspiration's reward with that aspiration's refreshed presentation.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.LifeState

data class LifeAspirationCompletion(
    val state: LifeState,
    val aspiration: LifeAspirationPresentation,
)
