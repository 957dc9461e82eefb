/*
 * Pairs an optional story event with a random state, held together internally.
 */
package cn.calvafen.baipu.core

internal data class EventSelection(
    val event: StoryEvent?,
    val random: RandomState,
)
