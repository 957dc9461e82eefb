/*
 * Pairs a drawn value with the state for the following draw.
 */
package cn.calvafen.baipu.core

data class RandomDraw<T>(val value: T, val nextState: RandomState)
