/*
 * Holds a birth choice of three candidate ids with its random state and refresh counters, checked
 * when it is built.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.RandomState

data class BirthDraft(
    val random: RandomState,
    val candidateIds: List<String>,
    val freeRefreshesRemaining: Int = 3,
    val adRefreshesUsed: Int = 0,
) {
    init {
        // Exactly three distinct candidates, with bounded refresh counters.
        require(candidateIds.size == 3)
        // Converting to a set drops repeated ids, so any duplicate makes the sizes differ and
        // fails.
        require(candidateIds.toSet().size == candidateIds.size)
        require(freeRefreshesRemaining in 0..5)
        require(adRefreshesUsed in 0..2)
    }
}
