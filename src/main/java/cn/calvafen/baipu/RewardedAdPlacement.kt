/*
 * Names the six placements a rewarded-ad request can be tied to.
 */
package cn.calvafen.baipu

enum class RewardedAdPlacement {
    BIRTH_REFRESH,
    ALCHEMY_CHANCE,
    FORGING_CHANCE,
    INVENTORY_CAPACITY,
    BREAKTHROUGH_CHANCE,
    TRAVEL_CAPACITY
}
