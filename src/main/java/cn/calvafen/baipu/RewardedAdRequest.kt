/*
 * Pairs a request id with its placement; construction throws on a blank id.
 */
package cn.calvafen.baipu

data class RewardedAdRequest(
    val id: String,
    val placement: RewardedAdPlacement
) {
    init {
        require(id.isNotBlank())
    }
}
