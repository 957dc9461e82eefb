/*
 * A transformation from one LifeState to the resulting LifeState.
 */
package cn.calvafen.baipu.core

sealed interface Effect {
    fun apply(state: LifeState): LifeState
}
