/*
 * Groups the title, body and claim strings for one rewarded-ad prompt.
 */
package cn.calvafen.baipu.ui

internal data class RewardedAdCopy(
    val title: String,
    val body: String,
    val claim: String,
)
