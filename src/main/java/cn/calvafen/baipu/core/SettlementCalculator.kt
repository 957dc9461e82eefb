/*
 * Turns an ended life's flags into an itemized list of score entries: one fixed completion entry,
 * one entry per reached realm and one per achievement flag. Realm points depend on which life the
 * permanent ledger records as first reaching each realm. SettlementService calls calculate before
 * recording new first arrivals, then uses reachedRealmFlags to record them.
 */
package cn.calvafen.baipu.core

/**
 * Calculates settlement from fixed, explainable ledger entries.
 */
class SettlementCalculator {
    fun calculate(
        state: LifeState,
        ledger: PermanentLedger = PermanentLedger(),
    ): LifeSettlement {
        // Throws for any non-Ended status; SettlementService returns LifeNotEnded before calling
        // this.
        val ended = state.status as? LifeStatus.Ended
            ?: throw IllegalStateException("An ongoing life cannot be settled.")
        val entries = mutableListOf<ScoreEntry>()

        entries += ScoreEntry("completed-life", "完成一世", 2)

        REALM_SCORES.forEach { realm ->
            if (realm.flag in state.flags) {
                val firstLifeId = ledger.realmFirstLifeIds[realm.flag]
                // A realm with no recorded first life, or first reached by this same life, scores
                // firstPoints; otherwise it scores repeatPoints. Example: foundation first reached
                // in another life gives 1 point instead of 3.
                val isFirstArrival = firstLifeId == null || firstLifeId == state.lifeId
                entries += ScoreEntry(
                    id = "realm:${realm.flag}",
                    label = if (isFirstArrival) {
                        "初抵${realm.name}"
                    } else {
                        "${realm.name}回响"
                    },
                    points = if (isFirstArrival) realm.firstPoints else realm.repeatPoints,
                )
            }
        }

        // Sorting gives a stable entry order however the flags are stored; each achievement scores
        // 1 point, labelled with its flag minus the prefix.
        state.flags
            .filter { it.startsWith(ACHIEVEMENT_PREFIX) }
            .sorted()
            .forEach { flag ->
                entries += ScoreEntry(
                    id = flag,
                    label = flag.removePrefix(ACHIEVEMENT_PREFIX),
                    points = 1,
                )
            }

        return LifeSettlement(
            lifeId = state.lifeId,
            endingReason = ended.reason,
            entries = entries,
        )
    }

    /**
     * Returns only flags listed in REALM_SCORES; other flags are ignored.
     */
    fun reachedRealmFlags(state: LifeState): Set<String> =
        REALM_SCORES
            .map { it.flag }
            .filterTo(mutableSetOf()) { it in state.flags }

    private companion object {
        const val ACHIEVEMENT_PREFIX = "achievement:"

        val REALM_SCORES = listOf(
            RealmScore("realm:qi-entry", "引气", 2, 1),
            RealmScore("realm:foundation-entry", "筑基", 3, 1),
            RealmScore("realm:golden-core-entry", "结丹", 4, 1),
            RealmScore("realm:primordial-spirit-entry", "元神", 5, 1),
        )

        data class RealmScore(
            val flag: String,
            val name: String,
            val firstPoints: Int,
            val repeatPoints: Int,
        )
    }
}
