/*
 * Two rarity tiers that BirthGenerator splits slips by before drawing.
 */
package cn.calvafen.baipu.core

enum class BirthRarity {
    COMMON,
    UNUSUAL
}
