package cn.calvafen.baipu

/**
 * The when has no else branch, so a new RewardedAdPlacement constant fails compilation until it is
 * given a name here.
 */
private val RewardedAdPlacement.requestName: String
    get() = when (this) {
        RewardedAdPlacement.BIRTH_REFRESH -> "birth-refresh"
        RewardedAdPlacement.ALCHEMY_CHANCE -> "alchemy-chance"
        RewardedAdPlacement.FORGING_CHANCE -> "forging-chance"
        RewardedAdPlacement.INVENTORY_CAPACITY -> "inventory-capacity"
        RewardedAdPlacement.BREAKTHROUGH_CHANCE -> "breakthrough-chance"
        RewardedAdPlacement.TRAVEL_CAPACITY -> "travel-capacity"
    }
