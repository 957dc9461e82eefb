/*
 * Predicate over a LifeState; a failure message comes from unmetMessage.
 */
package cn.calvafen.baipu.core

sealed interface Condition {
    fun isMet(state: LifeState): Boolean

    /**
     * Defaults to the fixed description; implementations may override to add current state.
     */
    fun unmetMessage(state: LifeState): String = unmetDescription

    val unmetDescription: String
}
