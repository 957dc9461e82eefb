/*
 * Per-stat change amounts; any stat left out defaults to zero.
 */
package cn.calvafen.baipu.core

data class StatDelta(
    val root: Int = 0,
    val understanding: Int = 0,
    val physique: Int = 0,
    val spirit: Int = 0,
    val mind: Int = 0,
)
