/*
 * Immutable stat display data; nextCost is nullable, and no check ties rank to maxRank.
 */
package cn.calvafen.baipu

data class DestinyStatPresentation(
    val id: String,
    val label: String,
    val seal: String,
    val verse: String,
    val role: String,
    val openingEffect: String,
    val rank: Int,
    val maxRank: Int,
    val nextCost: Int?,
)
