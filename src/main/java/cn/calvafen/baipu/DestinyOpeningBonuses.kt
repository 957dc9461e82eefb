/*
 * Opening bonus amounts, each defaulting to zero, with stats defaulting to a no-argument
 * DestinyStatGrowth.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.DestinyStatGrowth

data class DestinyOpeningBonuses(
    val insight: Int = 0,
    val copper: Int = 0,
    val cultivation: Int = 0,
    val inventoryCapacity: Int = 0,
    val maxHealth: Int = 0,
    val stats: DestinyStatGrowth = DestinyStatGrowth(),
)
