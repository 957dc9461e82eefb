/*
 * Holds one player's session as an immutable value: the character, the current life, the ledger,
 * tutorial and notice progress, combat and chronicles. The init block rejects any inconsistent
 * combination.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.LifeState
import cn.calvafen.baipu.core.PermanentLedger

data class GameSession(
    val characterName: String,
    val gender: CharacterGender = CharacterGender.UNBOUND,
    val appearance: CharacterAppearance = CharacterAppearance.PLAIN,
    val birthDraft: BirthDraft,
    val selectedBirthId: String? = null,
    val life: LifeState? = null,
    val ledger: PermanentLedger = PermanentLedger(),
    val feedback: ActionFeedback? = null,
    val seenTutorialIds: Set<String> = emptySet(),
    val viewedNoticeIds: Set<String> = emptySet(),
    val activeTutorialId: String? = null,
    val rewardedAdState: RewardedAdState = RewardedAdState(),
    val activeCombat: CombatState? = null,
    val chronicles: List<LifeChronicleEntry> = emptyList(),
    val pendingLegacyId: String? = null,
    val pendingCalamityId: String? = null,
) {
    init {
        require(seenTutorialIds.size <= 100)
        require(viewedNoticeIds.size <= 100)
        // Combat may only exist during an ongoing life.
        require(activeCombat == null || life != null && life.isOngoing)
        // Chronicle entries must be unique by life id and by life number.
        require(chronicles.map { it.lifeId }.distinct().size == chronicles.size)
        require(chronicles.map { it.lifeNumber }.distinct().size == chronicles.size)
        require(pendingLegacyId == null || pendingLegacyId.isNotBlank())
        // A pending legacy is only allowed when there is no life or the life has ended.
        require(
            pendingLegacyId == null ||
                life == null ||
                !life.isOngoing,
        )
        require(pendingCalamityId == null || pendingCalamityId.isNotBlank())
        // A pending calamity needs no current life and at least one claimed life in the ledger.
        require(pendingCalamityId == null || life == null)
        require(pendingCalamityId == null || ledger.claimedLifeIds.isNotEmpty())
    }
}
