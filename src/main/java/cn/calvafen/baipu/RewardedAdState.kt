/*
 * Tracks rewarded-ad bookkeeping: request numbering, one pending request, completed ids, and the
 * life ids boosts apply to.
 */
package cn.calvafen.baipu

data class RewardedAdState(
    val nextRequestNumber: Long = 1L,
    val pendingRequest: RewardedAdRequest? = null,
    val completedRequestIds: Set<String> = emptySet(),
    val alchemyBoostLifeId: String? = null,
    val forgingBoostLifeId: String? = null,
    val breakthroughBoostLifeId: String? = null,
    val breakthroughBoostId: String? = null,
    val inventoryExpansionLifeId: String? = null,
    val inventoryExpansionsUsed: Int = 0
) {
    init {
        require(nextRequestNumber > 0L)
        require(completedRequestIds.size <= 10000)
        // The breakthrough life id and boost id are either both set or both null.
        require((breakthroughBoostLifeId == null) == (breakthroughBoostId == null))
        // Only 0, 1 or 2 expansions are valid; 3 throws.
        require(inventoryExpansionsUsed in 0 until 3)
        // Any used expansion needs a life id.
        require(inventoryExpansionsUsed == 0 || inventoryExpansionLifeId != null)
    }
}
