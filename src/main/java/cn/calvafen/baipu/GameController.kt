package cn.calvafen.baipu

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cn.calvafen.baipu.core.BirthGenerator
import cn.calvafen.baipu.core.BirthSlip
import cn.calvafen.baipu.core.PermanentLedger
import cn.calvafen.baipu.core.RandomState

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

/**
 * Holds the session as Compose state, changes it only through its methods and saves after every
 * change. All rules run through the core.
 */
internal class GameController(
    private val persistence: SessionPersistence,
    private val seedProvider: () -> Long,
) {
    var session: GameSession by mutableStateOf(persistence.load() ?: newSession())
        private set

    private fun newSession(): GameSession =
        GameSession(characterName = "", birthDraft = drawBirths(RandomState(seedProvider()), PermanentLedger()))

    private fun update(change: (GameSession) -> GameSession) {
        session = change(session)
        persistence.save(session)
    }

    // Identity

    fun rename(name: String) = update { it.copy(characterName = name) }

    fun chooseGender(gender: CharacterGender) = update { it.copy(gender = gender) }

    fun chooseAppearance(appearance: CharacterAppearance) = update { it.copy(appearance = appearance) }

    // Birth

    private fun drawBirths(
        random: RandomState,
        ledger: PermanentLedger,
        freeRefreshes: Int = (BASE_FREE_REFRESHES + fateNodes(ledger)).coerceAtMost(MAX_FREE_REFRESHES),
        adRefreshesUsed: Int = 0,
    ): BirthDraft {
        val draw = BirthGenerator().draw(P1Content.birthCatalog, random)
        return BirthDraft(draw.random, draw.slips.map { it.id }, freeRefreshes, adRefreshesUsed)
    }

    private fun fateNodes(ledger: PermanentLedger): Int = 0

    fun birthCandidates(): List<BirthSlip> = session.birthDraft.candidateIds.mapNotNull(P1Content.birthCatalog::slip)

    fun refreshBirths() = update { s ->
        val draft = s.birthDraft
        if (draft.freeRefreshesRemaining == 0) return@update s
        s.copy(
            birthDraft = drawBirths(draft.random, s.ledger, draft.freeRefreshesRemaining - 1, draft.adRefreshesUsed),
            selectedBirthId = null,
        )
    }

    /** Free refreshes come first; then up to two through the BIRTH_REFRESH ad. */
    val canRefreshByAd: Boolean
        get() = session.birthDraft.let { it.freeRefreshesRemaining == 0 && it.adRefreshesUsed < MAX_AD_REFRESHES }

    fun selectBirth(id: String) = update { it.copy(selectedBirthId = id) }

    fun beginLife() = update { s ->
        if (s.characterName.isBlank()) {
            return@update s.copy(feedback = ActionFeedback("尚未署名", "先写下名姓，小传才有可记之人。", isError = true))
        }
        val slip = s.selectedBirthId?.let(P1Content.birthCatalog::slip)
            ?: return@update s.copy(feedback = ActionFeedback("尚未择签", "先从三枚命签中择定一枚。", isError = true))
        val life = slip.beginLife("life-${s.chronicles.size + 1}", seedProvider(), LIFESPAN_DAYS)
        s.copy(life = life, selectedBirthId = null, feedback = ActionFeedback(slip.title, slip.omen))
    }

    // Rewarded ads: the app's own simulated ad

    fun requestAd(placement: RewardedAdPlacement) = update { s ->
        val ads = s.rewardedAdState
        val request = RewardedAdRequest("${placement.requestName}-${ads.nextRequestNumber}", placement)
        s.copy(rewardedAdState = ads.copy(nextRequestNumber = ads.nextRequestNumber + 1, pendingRequest = request))
    }

    fun cancelAd() = update { it.copy(rewardedAdState = it.rewardedAdState.copy(pendingRequest = null)) }

    /** Gives the pending request's reward once: a claimed request id is never paid again. */
    fun claimAd() = update { s ->
        val request = s.rewardedAdState.pendingRequest ?: return@update s
        val ads = s.rewardedAdState.copy(pendingRequest = null)
        if (request.id in ads.completedRequestIds) return@update s.copy(rewardedAdState = ads)
        reward(s.copy(rewardedAdState = ads.copy(completedRequestIds = ads.completedRequestIds + request.id)), request.placement)
    }

    private fun reward(s: GameSession, placement: RewardedAdPlacement): GameSession = when (placement) {
        RewardedAdPlacement.BIRTH_REFRESH -> s.birthDraft.let { draft ->
            if (draft.adRefreshesUsed >= MAX_AD_REFRESHES) return s
            s.copy(
                birthDraft = drawBirths(draft.random, s.ledger, draft.freeRefreshesRemaining, draft.adRefreshesUsed + 1),
                selectedBirthId = null,
            )
        }
        else -> s
    }

    private companion object {
        const val LIFESPAN_DAYS = 1_080
        const val BASE_FREE_REFRESHES = 3
        const val MAX_FREE_REFRESHES = 5
        const val MAX_AD_REFRESHES = 2
    }
}
