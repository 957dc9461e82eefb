/*
 * Drives one game session from birth draft to settlement. Every public mutator hands a transform
 * to update, which applies it, may open a tutorial and persists the result. Daily actions flow
 * from perform through performIn into GameEngine, and afterTurn then checks aspiration and
 * calamity completion. Combat actions instead set activeCombat; combatMove and useTechnique
 * advance it round by round through exchange until performIn runs the victory or defeat event.
 * After a life ends, claimSettlement writes the ledger and chronicle, and returnHome clears the
 * life and draws a new draft. Rewarded ads are numbered requests claimed once by id, and they
 * grant boosts that perform spends.
 */
package cn.calvafen.baipu

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cn.calvafen.baipu.core.ActionCommand
import cn.calvafen.baipu.core.AddFlag
import cn.calvafen.baipu.core.BirthGenerator
import cn.calvafen.baipu.core.BirthSlip
import cn.calvafen.baipu.core.ChangeCopper
import cn.calvafen.baipu.core.ChangeCultivation
import cn.calvafen.baipu.core.ChangeInsight
import cn.calvafen.baipu.core.ChangeStats
import cn.calvafen.baipu.core.CharacterStat
import cn.calvafen.baipu.core.ClaimResult
import cn.calvafen.baipu.core.InventoryState
import cn.calvafen.baipu.core.DayAtLeast
import cn.calvafen.baipu.core.GameDay
import cn.calvafen.baipu.core.DestinyStatGrowth
import cn.calvafen.baipu.core.Effect
import cn.calvafen.baipu.core.EndingReason
import cn.calvafen.baipu.core.ExpandInventoryCapacity
import cn.calvafen.baipu.core.GameEngine
import cn.calvafen.baipu.core.LifeSettlement
import cn.calvafen.baipu.core.LifeState
import cn.calvafen.baipu.core.LifeStatus
import cn.calvafen.baipu.core.PerformResult
import cn.calvafen.baipu.core.PermanentLedger
import cn.calvafen.baipu.core.RandomState
import cn.calvafen.baipu.core.SettlementCalculator
import cn.calvafen.baipu.core.SettlementService
import cn.calvafen.baipu.core.StatDelta

/**
 * Gives each placement a fixed prefix. requestAd appends the running request number to it, for
 * example "alchemy-chance-7", so ids from one counter never repeat and claimAd can recognise a
 * request it has already paid.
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

/** An option is open while its action's requirements are met. */
internal fun ActionPresentation.isOpen(life: LifeState): Boolean = action.requirements.all { it.isMet(life) }

/**
 * Holds the session as Compose state, changes it only through its methods and saves after every
 * change. All rules run through the core.
 */
internal class GameController(
    private val persistence: SessionPersistence,
    private val seedProvider: () -> Long,
) {
    /**
     * A saved session is restored if persistence has one; otherwise a fresh session is built.
     * Writes go through update only, and each assignment replaces the observed state so Compose
     * redraws.
     */
    var session: GameSession by mutableStateOf(persistence.load() ?: newSession())
        private set

    /**
     * The blank name makes beginLife refuse until rename is called. The draft is seeded from
     * seedProvider, and an empty ledger means no fate-node bonuses apply.
     */
    private fun newSession(): GameSession =
        GameSession(characterName = "", birthDraft = drawBirths(RandomState(seedProvider()), PermanentLedger()))

    /** Applies a change, opens the tutorial of a feature that first appears, and saves. */
    private fun update(change: (GameSession) -> GameSession) {
        // The transform sees the current session and returns a whole new one. Returning the
        // argument unchanged still saves.
        val changed = change(session)
        // A discovered tutorial is set only when the changed session has none active, so a
        // tutorial on screen is never replaced. After dismissTutorial clears it, the next
        // discovery can open in the same update.
        session = if (changed.activeTutorialId == null) changed.copy(activeTutorialId = discoveredTutorial(changed)) else changed
        // Saving after the assignment stores the session with any tutorial id just set.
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
        // Each unlocked fate node adds UNUSUAL_CHANCE_PER_FATE_NODE percent. For example, two such
        // nodes give a 20 percent unusual chance.
        val draw = BirthGenerator().draw(GameContent.birthCatalog, random, unusualChancePercent = UNUSUAL_CHANCE_PER_FATE_NODE * fateNodes(ledger))
        // The draw's advanced random state is kept in the draft, so a later refresh continues the
        // same sequence instead of reseeding. Only slip ids are stored; birthCandidates resolves
        // them again.
        return BirthDraft(draw.random, draw.slips.map { it.id }, freeRefreshes, adRefreshesUsed)
    }

    /**
     * Destiny nodes are paired with their bonuses. This counts only unlocked nodes on the FATE
     * branch. The default free refreshes are BASE_FREE_REFRESHES plus this count, capped at
     * MAX_FREE_REFRESHES. One fate node gives 4; three give 6, which is capped to 5.
     */
    private fun fateNodes(ledger: PermanentLedger): Int =
        GameContent.destinyNodes.count { (node, _) -> node.branch == DestinyBranch.FATE && node.id in ledger.unlockedDestinyNodes }

    /**
     * Ids the catalog no longer knows are skipped instead of failing.
     */
    fun birthCandidates(): List<BirthSlip> = session.birthDraft.candidateIds.mapNotNull(GameContent.birthCatalog::slip)

    fun refreshBirths() = update { s ->
        val draft = s.birthDraft
        // With no free refreshes left, the session is returned as is. Further redraws come only
        // through the BIRTH_REFRESH reward.
        if (draft.freeRefreshesRemaining == 0) return@update s
        // The selection is cleared because the chosen slip may no longer be among the new
        // candidates. The ad refresh count carries over unchanged.
        s.copy(
            birthDraft = drawBirths(draft.random, s.ledger, draft.freeRefreshesRemaining - 1, draft.adRefreshesUsed),
            selectedBirthId = null,
        )
    }

    /** Free refreshes come first; then up to two through the BIRTH_REFRESH ad. */
    val canRefreshByAd: Boolean
        get() = session.birthDraft.let { it.freeRefreshesRemaining == 0 && it.adRefreshesUsed < MAX_AD_REFRESHES }

    fun selectBirth(id: String) = update { it.copy(selectedBirthId = id) }

    /**
     * Checks run in order: the name must not be blank, then a selected slip must resolve in the
     * catalog. Each failure is only an error feedback, and the draft and selection stay as they
     * were.
     */
    fun beginLife() = update { s ->
        if (s.characterName.isBlank()) {
            return@update s.copy(feedback = ActionFeedback("尚未署名", "先写下名姓，小传才有可记之人。", isError = true))
        }
        val slip = s.selectedBirthId?.let(GameContent.birthCatalog::slip)
            ?: return@update s.copy(feedback = ActionFeedback("尚未择签", "先从三枚命签中择定一枚。", isError = true))
        // Pending legacy and calamity ids that match nothing resolve to null and add no effects.
        val legacy = GameContent.legacies.firstOrNull { it.id == s.pendingLegacyId }
        val calamity = GameContent.calamities.firstOrNull { it.first.id == s.pendingCalamityId }
        val bonuses = openingBonuses(s.ledger)
        // Effects apply in this order: destiny opening effects, then the legacy's cultivation,
        // insight, copper and "legacy:" flag, then the calamity's burden and its "calamity:" flag.
        // That last flag is what completeCalamity and chronicleEntry later look for.
        val effects = openingEffects(bonuses) +
            listOfNotNull(legacy).flatMap { listOf(ChangeCultivation(it.cultivation), ChangeInsight(it.insight), ChangeCopper(it.copper), AddFlag("legacy:${it.id}")) } +
            listOfNotNull(calamity).flatMap { (presentation, burden, _) -> burden + AddFlag("calamity:${presentation.id}") }
        // The life id is numbered from the chronicle count, so with two chronicles the new life is
        // "life-3". chronicleEntry numbers its entry the same way.
        val born = slip.beginLife("life-${s.chronicles.size + 1}", seedProvider(), LIFESPAN_DAYS)
        val maxHealth = born.maxHealth + bonuses.maxHealth
        // The bag is replaced by a fresh one of STARTING_INVENTORY_SLOTS before the effects fold.
        // Any destiny capacity bonus therefore grows this bag, and health starts full at the
        // raised maximum.
        val bag = InventoryState(capacity = GameContent.STARTING_INVENTORY_SLOTS)
        val life = effects.fold(born.copy(maxHealth = maxHealth, health = maxHealth, inventory = bag)) { state, effect -> effect.apply(state) }
        // Pending legacy and calamity are cleared, so each applies to one life only.
        s.copy(
            life = life, selectedBirthId = null, pendingLegacyId = null, pendingCalamityId = null,
            feedback = ActionFeedback(slip.title, slip.omen),
            // Notice ids of ended lives are dropped, so the cap of 100 holds.
            viewedNoticeIds = s.viewedNoticeIds.filterNot { id -> s.chronicles.any { id.startsWith("notice:${it.lifeId}:") } }.toSet(),
        )
    }

    /** Unlocked destiny nodes' bonuses summed, with the destiny stat ranks. */
    fun openingBonuses(ledger: PermanentLedger): DestinyOpeningBonuses {
        val bonuses = GameContent.destinyNodes.filter { it.first.id in ledger.unlockedDestinyNodes }.map { it.second }
        return DestinyOpeningBonuses(
            insight = bonuses.sumOf { it.insight }, copper = bonuses.sumOf { it.copper },
            cultivation = bonuses.sumOf { it.cultivation }, inventoryCapacity = bonuses.sumOf { it.inventoryCapacity },
            maxHealth = bonuses.sumOf { it.maxHealth }, stats = ledger.destinyStatGrowth,
        )
    }

    /**
     * The five stat ranks become one ChangeStats delta. A capacity expansion is added only when
     * the summed bonus is above zero, so a zero bonus adds no effect.
     */
    private fun openingEffects(bonuses: DestinyOpeningBonuses): List<Effect> = with(bonuses.stats) {
        listOf(
            ChangeInsight(bonuses.insight), ChangeCopper(bonuses.copper), ChangeCultivation(bonuses.cultivation),
            ChangeStats(StatDelta(root, understanding, physique, spirit, mind)),
        ) + listOfNotNull(bonuses.inventoryCapacity.takeIf { it > 0 }?.let(::ExpandInventoryCapacity))
    }

    // Daily actions

    fun perform(actionId: String) = update { s ->
        val life = s.life ?: return@update s
        // A combat action starts a fight instead of running the engine. It returns before any
        // boost is looked at, so a boost is never spent on a combat.
        GameContent.combats.firstOrNull { it.actionId == actionId }?.let { return@update startCombat(s, life, it) }
        val ads = s.rewardedAdState
        // A boost of this life makes the next try of its action succeed, once.
        val (forced, spent) = when {
            // A breakthrough boost only matches the action named "breakthrough-" plus the boosted
            // id. For example, boost "foundation" matches "breakthrough-foundation", and the
            // forced event is that breakthrough's success. An alchemy or forging boost matches any
            // option of that craft.
            ads.breakthroughBoostLifeId == life.lifeId && actionId == "breakthrough-${ads.breakthroughBoostId}" ->
                GameContent.breakthroughSuccessEventId(ads.breakthroughBoostId!!) to ads.copy(breakthroughBoostLifeId = null, breakthroughBoostId = null)
            ads.alchemyBoostLifeId == life.lifeId && GameContent.alchemy.options.any { it.action.id == actionId } ->
                GameContent.ALCHEMY_SUCCESS to ads.copy(alchemyBoostLifeId = null)
            ads.forgingBoostLifeId == life.lifeId && GameContent.forging.options.any { it.action.id == actionId } ->
                GameContent.FORGING_SUCCESS to ads.copy(forgingBoostLifeId = null)
            else -> null to ads
        }
        val next = performIn(s, actionId, forced)
        // The boost is cleared only if the life changed. A rejected action sets only the feedback,
        // so the boost stays for another try.
        if (next.life != life) next.copy(rewardedAdState = spent) else next
    }

    /** Runs one action through the engine and turns the result into feedback. */
    private fun performIn(s: GameSession, actionId: String, forcedEventId: String? = null): GameSession {
        val life = s.life ?: return s
        val command = ActionCommand(actionId)
        // A forced event id makes the engine use that event through performWithEvent. Boosts use
        // it, and so do combat victories and defeats.
        val result = if (forcedEventId == null) {
            engine.perform(life, command, GameContent.catalog)
        } else {
            engine.performWithEvent(life, command, forcedEventId, GameContent.catalog)
        }
        return when (result) {
            is PerformResult.Rejected ->
                rejected(s, result.reasons)
            is PerformResult.Applied -> afterTurn(s.copy(life = result.state, feedback = feedbackFor(life, result)))
        }
    }

    /** A refused action shows the reasons as an error. */
    private fun rejected(s: GameSession, reasons: List<String>) =
        s.copy(feedback = ActionFeedback("此事未成", reasons.joinToString("；"), isError = true))

    /**
     * The body is chosen in order: the ending's closing line, then the event's body, then the
     * action's quietResult, then the summary. It counts as major when the event is major or the
     * life ended.
     */
    private fun feedbackFor(before: LifeState, applied: PerformResult.Applied): ActionFeedback {
        val event = applied.record.eventId?.let(GameContent::eventBody)
        val ended = applied.state.status as? LifeStatus.Ended
        return ActionFeedback(
            title = applied.record.summary,
            body = ended?.let { closingLine(it.reason) } ?: event?.body
                ?: GameContent.presentation(applied.record.actionId)?.quietResult ?: applied.record.summary,
            changes = changes(before, applied.state),
            isMajor = event?.isMajor == true || ended != null,
        )
    }

    /** Changes as "时间 +14日", "见识 +10", "气血 -6". */
    private fun changes(before: LifeState, after: LifeState): List<String> = listOf(
        Triple("时间", (after.day - before.day).toInt(), "日"),
        Triple("修为", after.cultivation - before.cultivation, ""),
        Triple("见识", after.insight - before.insight, ""),
        Triple("气血", after.health - before.health, ""),
        Triple("铜钱", after.copper - before.copper, ""),
    ).filter { it.second != 0 }.map { (label, delta, unit) -> "$label ${if (delta > 0) "+" else ""}$delta$unit" }

    /** What follows every applied turn: a met aspiration or calamity proof completes once. */
    private fun afterTurn(s: GameSession): GameSession {
        val life = s.life ?: return s
        // After an aspiration completes, afterTurn runs again on the new life. Further
        // aspirations, and only then the calamity proof, are checked within the same turn.
        completeAspiration(life)?.let { completion ->
            return afterTurn(completed(s, life, completion.state, completion.aspiration.name, completion.aspiration.completionVerse))
        }
        val completion = completeCalamity(life) ?: return s
        return completed(s, life, completion.state, completion.calamity.achievement, completion.calamity.completionVerse)
    }

    /** A completion's feedback keeps the turn's changes and adds what the completion changed. */
    private fun completed(s: GameSession, before: LifeState, after: LifeState, title: String, verse: String) =
        s.copy(life = after, feedback = ActionFeedback(title, verse, s.feedback?.changes.orEmpty() + changes(before, after), isMajor = true))

    private fun completeCalamity(life: LifeState): CalamityCompletion? {
        // Only the first calamity whose "calamity:" flag the life carries is considered.
        val (calamity, _, proof) = GameContent.calamities.firstOrNull { "calamity:${it.first.id}" in life.flags } ?: return null
        val achievement = AddFlag("$ACHIEVEMENT_PREFIX${calamity.achievement}")
        // The achievement flag also marks completion, so the calamity completes at most once. It
        // needs every proof requirement met.
        if (achievement.flag in life.flags || !proof.all { it.isMet(life) }) return null
        return CalamityCompletion(achievement.apply(life), calamity)
    }

    /**
     * Without a life the session is unchanged.
     */
    fun chooseAspiration(id: String) = update { s -> s.life?.let { s.copy(life = chooseAspiration(it, id)) } ?: s }

    /**
     * Of all stages whose condition holds, the last in GameContent order wins.
     */
    fun lateLife(life: LifeState): LateLifePresentation? = GameContent.lateLife.lastOrNull { it.first.isMet(life) }?.second

    // Tutorials and notices

    fun dismissTutorial() = update { s ->
        s.copy(seenTutorialIds = s.seenTutorialIds + listOfNotNull(s.activeTutorialId), activeTutorialId = null)
    }

    /**
     * Ids are a set, so viewing a notice twice adds nothing.
     */
    fun viewNotice(id: String) = update { it.copy(viewedNoticeIds = it.viewedNoticeIds + id) }

    /** This life's notices: id from FeatureDiscovery, and its line. */
    fun notices(life: LifeState): List<Pair<String, String>> {
        val id = life.lifeId
        val late = lateLife(life)
        // Only open world beats raise a notice; beats still ahead are left out.
        return worldBeats(life, open = true).map { FeatureDiscovery.worldNoticeId(id, it.first.id) to "异闻：${it.first.title}" } +
            GameContent.breakthroughIds.take(reachedRealms(life)).mapIndexed { index, breakthrough ->
                FeatureDiscovery.breakthroughNoticeId(id, breakthrough) to "破入${GameContent.realmNames[index + 1]}"
            } +
            relationships(life).mapNotNull { person -> person.beatId?.let { FeatureDiscovery.relationshipNoticeId(id, it) to "${person.personName}：${person.title}" } } +
            GameContent.techniques.filter { it.requiredFlags.isNotEmpty() && life.flags.containsAll(it.requiredFlags) }
                .map { FeatureDiscovery.techniqueNoticeId(id, it.id) to "悟得${it.name}" } +
            encounters(life).map { FeatureDiscovery.encounterNoticeId(id, it.id) to "遭逢：${it.title}" } +
            life.inventory.stacks.map { FeatureDiscovery.itemNoticeId(id, it.itemId) to "得${GameContent.item(it.itemId).name}" } +
            GameContent.relicStudies.filter { it.isOpen(life) }.map { FeatureDiscovery.relicStudyNoticeId(id, it.action.id) to "可研读：${it.action.name}" } +
            listOfNotNull(
                (FeatureDiscovery.alchemyNoticeId(id) to "丹炉可开").takeIf { GameContent.alchemy.options.all { it.isOpen(life) } },
                (FeatureDiscovery.forgingNoticeId(id) to "可炼潮镜").takeIf { GameContent.forging.options.all { it.isOpen(life) } },
                (FeatureDiscovery.inventoryExpansionNoticeId(id) to "行囊已满，有物在囊外").takeIf { life.inventory.overflow.isNotEmpty() },
                (FeatureDiscovery.longJourneyNoticeId(id) to "远行在途").takeIf { longJourneys(life).any { it.first.isActive } },
                (FeatureDiscovery.sangluoJourneyNoticeId(id) to "已启程往桑落").takeIf { "journey:sangluo:1" in life.flags },
                (FeatureDiscovery.xuanpuJourneyNoticeId(id) to "已启程往玄圃").takeIf { "journey:xuanpu:1" in life.flags },
                (FeatureDiscovery.lateLifeOmenNoticeId(id) to "暮年之兆").takeIf { late != null },
                (FeatureDiscovery.lateLifeChoiceNoticeId(id) to "合卷之时").takeIf { late?.options?.isNotEmpty() == true },
            )
    }

    // Realms

    fun reachedRealms(life: LifeState): Int = GameContent.breakthroughIds.count { "realm:$it" in life.flags }

    /**
     * Progress is indexed by the reached count. Once there is no cultivation target at that index,
     * the final realm is shown with no progress bar. With target 100, cultivation 45 gives 0.45,
     * and 130 is capped to 1.
     */
    fun realmProgress(life: LifeState): RealmProgressPresentation {
        val reached = reachedRealms(life)
        val realm = GameContent.realmNames[reached]
        val target = GameContent.breakthroughCultivation.getOrNull(reached)
            ?: return RealmProgressPresentation(realm, realm.take(1), "修为 ${life.cultivation}", null, "大道已至", "守住本心，静待寿终。")
        val next = GameContent.realmNames[reached + 1]
        return RealmProgressPresentation(
            realm, realm.take(1), "修为 ${life.cultivation}/$target", (life.cultivation.toFloat() / target).coerceAtMost(1f),
            next, "修为满${target}，可冲击${next}。",
        )
    }

    /**
     * Null once every listed breakthrough is reached.
     */
    fun nextBreakthrough(life: LifeState): BreakthroughPresentation? = GameContent.breakthroughs.getOrNull(reachedRealms(life))

    // The world

    fun nearbyRoutes(life: LifeState): List<Pair<ShortTravelRoutePresentation, Int>> =
        GameContent.nearbyRoutes.map { (option, text, art) ->
            val explored = life.history.count { it.actionId == option.action.id }.coerceAtMost(ROUTE_MARKS)
            val (label, seal, note) = text
            ShortTravelRoutePresentation(
                option.action.id, label, seal, "已探 $explored/$ROUTE_MARKS", explored.toFloat() / ROUTE_MARKS, note, option,
            ) to art
        }

    /** Each journey's stage comes from its flags; the next stage is its one option. */
    fun longJourneys(life: LifeState): List<Pair<LongJourneyPresentation, Int?>> =
        GameContent.longJourneys.map { (text, art, stages) ->
            val (id, label, seal) = text
            // Stage flags are numbered from 1 and counted by index. The next stage is
            // stages[done], so the flags are expected in order. With three stages and flags 1 and
            // 2, done is 2, the bar shows 2/3 and the label reads "第3程，共3程".
            val done = stages.indices.count { "journey:$id:${it + 1}" in life.flags }
            val next = stages.getOrNull(done)
            // A journey is active only after its first stage and before its last one. Not yet
            // started or already complete is not active.
            LongJourneyPresentation(
                id, id, label, seal, if (next == null) "已抵达" else "第${done + 1}程，共${stages.size}程",
                next?.action?.name ?: "已抵$label", next?.description ?: "${label}之行已毕。", "白蒲 → $label",
                done.toFloat() / stages.size, listOfNotNull(next), isActive = done in 1 until stages.size,
                isComplete = next == null,
            ) to art
        }

    /** World beats open now (CURRENT) or not yet open (OMEN), by their options' day conditions. */
    fun worldBeats(life: LifeState, open: Boolean): List<Pair<WorldBeatPresentation, Int>> =
        GameContent.worldBeats.filter { (opens, _, beat) ->
            if (open) beat.options.all { it.isOpen(life) } else !DayAtLeast(GameDay(opens)).isMet(life)
        }.map { (_, art, beat) -> beat to art }

    /**
     * Each open encounter is copied with the current player power, so the screen compares the two
     * powers.
     */
    fun encounters(life: LifeState): List<EncounterPresentation> =
        GameContent.encounters.filter { encounter -> encounter.options.all { it.isOpen(life) } }
            .map { it.copy(playerPower = playerPower(life)) }

    /**
     * Adds cultivation, physique and ARTIFACT_POWER for each equipped artifact. For example,
     * cultivation 30, physique 5 and one equipped artifact give 35 + ARTIFACT_POWER.
     */
    fun playerPower(life: LifeState): Int =
        life.cultivation + life.stats.physique + GameContent.forging.artifacts.sumOf { if (isEquipped(life, it.id)) GameContent.ARTIFACT_POWER else 0 }

    // Character

    fun lifeStats(life: LifeState): List<LifeStatPresentation> = GameContent.destinyStats.map { (id, label, seal, _, role) ->
        val value = CharacterStat.valueOf(id.uppercase()).valueIn(life.stats)
        LifeStatPresentation(
            id, label, seal, value, role, "满${GameContent.STAT_READY}可共鸣一次，修为 +10", value >= GameContent.STAT_READY, "resonated:$id" in life.flags,
        )
    }

    /** Each person's stage by flags; their beat, while there is one, offers the bond. */
    fun relationships(life: LifeState): List<RelationshipPresentation> = GameContent.people.mapIndexed { index, (id, name, role) ->
        val bond = GameContent.bondActions[index]
        // The bond flag is checked first, so a bonded person shows 知交 even while the met flag
        // remains. Only a person met but not bonded carries a beat id and the bond option.
        when {
            "bond:$id" in life.flags -> RelationshipPresentation(null, name, role, "知交", "与${name}相知", "$name 视你为知交。", "与${name}推心置腹，引为知交。")
            "met:$id" in life.flags -> RelationshipPresentation(bond.action.id, name, role, "相识", bond.action.name, bond.description, "与${name}有过几面之缘。", listOf(bond))
            else -> RelationshipPresentation(null, name, role, "未识", "未曾谋面", "听人说起过$name。", "尚未相识。")
        }
    }

    // Bag and crafting

    private fun changeInventory(change: (InventoryState) -> InventoryState) = update { s ->
        s.life?.let { life -> s.copy(life = life.copy(inventory = change(life.inventory))) } ?: s
    }

    fun discardItem(itemId: String, fromOverflow: Boolean = false) = changeInventory { it.discard(itemId, fromOverflow) }

    fun stowItem(itemId: String) = changeInventory { it.stowOverflow(itemId) }

    fun storeItem(itemId: String, fromOverflow: Boolean = false) = changeInventory { it.store(itemId, fromOverflow) }

    fun withdrawItem(itemId: String) = changeInventory { it.withdraw(itemId) }

    fun discardStoredItem(itemId: String) = changeInventory { it.discardStored(itemId) }

    /** The INVENTORY_CAPACITY ad: at most two a life. */
    fun canExpandInventory(life: LifeState): Boolean = session.rewardedAdState.let {
        it.inventoryExpansionLifeId != life.lifeId || it.inventoryExpansionsUsed < MAX_INVENTORY_EXPANSIONS
    }

    fun isEquipped(life: LifeState, artifactId: String): Boolean =
        "artifact:$artifactId" in life.flags && life.inventory.quantityOf(artifactId) > 0

    fun artifacts(life: LifeState): List<ArtifactPresentation> =
        GameContent.forging.artifacts.filter { life.inventory.quantityOf(it.id) > 0 }.map { it.copy(isEquipped = isEquipped(life, it.id)) }

    /**
     * The artifact must be held. Each artifact has its own flag, so equipping one leaves the
     * others as they are.
     */
    fun equipArtifact(artifactId: String) = update { s ->
        val life = s.life?.takeIf { it.inventory.quantityOf(artifactId) > 0 } ?: return@update s
        s.copy(life = AddFlag("artifact:$artifactId").apply(life))
    }

    // Combat

    fun combatDefinition(combat: CombatState): CombatDefinition = GameContent.combats.first { it.actionId == combat.actionId }

    fun combatContext(life: LifeState, definition: CombatDefinition) = CombatContextPresentation(
        playerPower(life), definition.enemyPower ?: GameContent.encounters.first { it.id == definition.encounterId }.enemyPower,
    )

    /** The enemy's intent this round, drawn from the combat's seed. */
    fun combatIntent(combat: CombatState): CombatIntentPresentation {
        val intents = combatDefinition(combat).phases[combat.phase - 1].intents
        // The seed is fixed for the round: seed 500 in phase 2, round 3 uses RandomState(523).
        // Recomputing the intent, or reloading mid-round, gives the same one. Phase is counted
        // from 1.
        return intents[RandomState(combat.seed + combat.phase * 10 + combat.round).nextInt(intents.size).value]
    }

    private fun startCombat(s: GameSession, life: LifeState, definition: CombatDefinition): GameSession {
        // The combat action's requirements are checked here, because the engine is not consulted
        // before the fight. Unmet ones return their messages as a rejection.
        val reasons = GameContent.presentation(definition.actionId)?.action?.requirements.orEmpty()
            .filterNot { it.isMet(life) }.map { it.unmetMessage(life) }
        if (reasons.isNotEmpty()) return rejected(s, reasons)
        val context = combatContext(life, definition)
        val quick = GameContent.encounters.firstOrNull { it.id == definition.encounterId }?.quickResolve == true
        // A quick encounter is decided at once only when the player is strictly stronger. Equal
        // power still leads to a fight.
        if (quick && context.playerPower > context.enemyPower) return performIn(s, definition.actionId, definition.victoryEventId)
        val phase = definition.phases.first()
        // Each fight gets a new seed. Momentum starts from the first phase, and essence and mind
        // come from the life.
        val combat = CombatState(
            definition.actionId, seedProvider(), playerMomentum = phase.startingPlayerMomentum,
            enemyMomentum = phase.startingEnemyMomentum, trueEssence = GameContent.combatTrueEssence(life), mind = GameContent.combatMind(life),
        )
        // Feedback is cleared so the fight screen starts empty; the life changes only when the
        // fight ends.
        return s.copy(activeCombat = combat, feedback = null)
    }

    /** A move: the intent's strong move gains the advantage, its neutral move an even exchange, any other a setback. */
    fun combatMove(move: CombatMove) = update { s ->
        exchange(s) { intent, _ ->
            when (move) {
                // The strong move is tested first, so if an intent names the same move as strong
                // and neutral, it counts as strong.
                intent.strongMove -> advantage(intent)
                intent.neutralMove -> even()
                else -> setback(intent)
            }
        }
    }

    /** A technique: paid from true essence and mind, once a fight, at most four, with its kind's rule. */
    fun useTechnique(id: String) = update { s ->
        val combat = s.activeCombat ?: return@update s
        val technique = GameContent.techniques.firstOrNull { it.id == id } ?: return@update s
        // Refusals are checked in order: already used this fight, the four-technique cap, the
        // missing flags (which return the technique's unlock text), then cost. Only the first that
        // applies is shown.
        val refusal = when {
            id in combat.usedTechniqueIds -> "此术本场已用"
            combat.usedTechniqueIds.size >= MAX_TECHNIQUES -> "一场至多施四术"
            !s.life!!.flags.containsAll(technique.requiredFlags) -> technique.unlockText
            combat.trueEssence < technique.trueEssenceCost || combat.mind < technique.mindCost -> "真元或心神不足"
            else -> null
        }
        if (refusal != null) return@update s.copy(feedback = ActionFeedback(technique.name, refusal, isError = true))
        // The cost and the used mark are applied inside exchange, so a refused technique costs
        // nothing.
        val paid = { state: CombatState ->
            state.copy(
                trueEssence = state.trueEssence - technique.trueEssenceCost, mind = state.mind - technique.mindCost,
                usedTechniqueIds = state.usedTechniqueIds + id,
            )
        }
        exchange(s, paid) { intent, state ->
            val target = combatDefinition(state).phases[state.phase - 1].momentumTarget
            when (technique.kind) {
                CombatTechniqueKind.GUARD_ASSAULT -> if (intent.kind == CombatIntentKind.ASSAULT) advantage(intent) else even()
                CombatTechniqueKind.BREAK_GATHER -> if (intent.kind == CombatIntentKind.GATHER) advantage(intent) else even()
                CombatTechniqueKind.CHASE_CIRCLE -> if (intent.kind == CombatIntentKind.CIRCLE) advantage(intent) else even()
                CombatTechniqueKind.STEADY_SEAL -> even().copy(addedStatuses = setOf(CombatStatusKind.VEIN_GUARD))
                // Fixed gains are given as player then enemy; this one pushes the enemy's momentum
                // back by two.
                CombatTechniqueKind.MIRROR_BIND -> CombatExchangePresentation(technique.name, technique.effect, 0, -2)
                CombatTechniqueKind.RETURN_TIDE -> CombatExchangePresentation(technique.name, technique.effect, 2, 0)
                CombatTechniqueKind.CORE_FLAME -> CombatExchangePresentation(technique.name, technique.effect, 3, 0)
                CombatTechniqueKind.CORE_ORBIT -> even().copy(addedStatuses = setOf(CombatStatusKind.BELL_ECHO))
                CombatTechniqueKind.SPIRIT_WALK -> advantage(intent)
                // Raises momentum to one below the target. With target 6 and momentum 2 the gain
                // is 3, giving 5. If momentum is already at or above target - 1, the gain is 0.
                CombatTechniqueKind.TRUE_SELF ->
                    CombatExchangePresentation(technique.name, technique.effect, (target - 1 - state.playerMomentum).coerceAtLeast(0), 0)
            }
        }
    }

    /**
     * Gains are given as player then enemy: advantage is 2 and 0, even is 1 and 1, setback is 0
     * and 2.
     */
    private fun advantage(intent: CombatIntentPresentation) = CombatExchangePresentation("得势", intent.advantageBody, 2, 0)
    private fun even() = CombatExchangePresentation("相持", "你与对手各进一步。", 1, 1)
    private fun setback(intent: CombatIntentPresentation) = CombatExchangePresentation("失势", intent.setbackBody, 0, 2)

    /**
     * One round: statuses bend the exchange, its gains move the momentum; reaching the phase's target
     * wins it, the enemy reaching it or the rounds running out loses the fight.
     */
    private fun exchange(
        s: GameSession,
        paid: (CombatState) -> CombatState = { it },
        choose: (CombatIntentPresentation, CombatState) -> CombatExchangePresentation,
    ): GameSession {
        val combat = s.activeCombat ?: return s
        val definition = combatDefinition(combat)
        val phase = definition.phases[combat.phase - 1]
        var exchange = choose(combatIntent(combat), combat)
        var statuses = combat.statuses
        // VEIN_GUARD turns a losing exchange into an even one and is used up. It is tested first,
        // so an exchange it evened no longer favours the player and cannot use BELL_ECHO.
        if (exchange.enemyMomentumGain > exchange.playerMomentumGain && CombatStatusKind.VEIN_GUARD in statuses) {
            exchange = even()
            statuses = statuses - CombatStatusKind.VEIN_GUARD
        }
        // BELL_ECHO adds one to a winning exchange and is used up. For example, an advantage of 2
        // and 0 becomes 3 and 0.
        if (exchange.playerMomentumGain > exchange.enemyMomentumGain && CombatStatusKind.BELL_ECHO in statuses) {
            exchange = exchange.copy(playerMomentumGain = exchange.playerMomentumGain + 1)
            statuses = statuses - CombatStatusKind.BELL_ECHO
        }
        // Both momenta are clamped to 0 through MAX_MOMENTUM.
        val player = (combat.playerMomentum + exchange.playerMomentumGain).coerceIn(0, MAX_MOMENTUM)
        val enemy = (combat.enemyMomentum + exchange.enemyMomentumGain).coerceIn(0, MAX_MOMENTUM)
        // Costs are applied to the old state before the new values are copied in. Statuses added
        // this round join the set and work from the next round.
        val next = paid(combat).copy(
            playerMomentum = player, enemyMomentum = enemy, lastExchangeTitle = exchange.title,
            lastExchangeBody = exchange.body, statuses = statuses + exchange.addedStatuses,
        )
        // Phase is counted from 1, so phases[combat.phase] is the following phase, or null on the
        // last one.
        val nextPhase = definition.phases.getOrNull(combat.phase)
        return when {
            // The player is tested before the enemy, so if both reach the target the player wins.
            // activeCombat is cleared before performIn runs the victory event.
            player >= phase.momentumTarget && nextPhase == null -> performIn(s.copy(activeCombat = null), definition.actionId, definition.victoryEventId)
            // A won phase resets round and momentum to the next phase's starting values. Statuses,
            // essence, mind and used techniques carry over.
            player >= phase.momentumTarget -> s.copy(
                activeCombat = next.copy(
                    phase = combat.phase + 1, round = 1, playerMomentum = nextPhase!!.startingPlayerMomentum,
                    enemyMomentum = nextPhase.startingEnemyMomentum,
                ),
                feedback = null,
            )
            // The round limit loses the fight. With maxRounds 5, a fifth round that does not reach
            // the target runs the defeat event.
            enemy >= phase.momentumTarget || combat.round >= phase.maxRounds ->
                performIn(s.copy(activeCombat = null), definition.actionId, definition.defeatEventId)
            else -> s.copy(activeCombat = next.copy(round = combat.round + 1), feedback = null)
        }
    }

    // Settlement

    fun settlement(life: LifeState): LifeSettlement = SettlementCalculator().calculate(life, session.ledger)

    /** Claims the ended life once and writes its chronicle entry. */
    fun claimSettlement() = update { s ->
        val life = s.life ?: return@update s
        // Only Claimed changes the session. Repeated or early claims return it unchanged.
        when (val claim = SettlementService().claim(life, s.ledger)) {
            is ClaimResult.Claimed -> s.copy(
                ledger = claim.ledger,
                chronicles = s.chronicles + chronicleEntry(s, life, claim.settlement.totalPoints),
                feedback = ActionFeedback(
                    "归卷", "此生得题记 ${claim.settlement.totalPoints} 枚。",
                    claim.settlement.entries.map { "${it.label} +${it.points}" }, isMajor = true,
                ),
            )
            is ClaimResult.AlreadyClaimed, is ClaimResult.LifeNotEnded -> s
        }
    }

    private fun chronicleEntry(s: GameSession, life: LifeState, marks: Int): LifeChronicleEntry {
        // Called only from the Claimed branch, so the life is expected to have ended; the cast
        // throws otherwise.
        val ended = life.status as LifeStatus.Ended
        val (aspiration, fulfilled) = aspirationRecord(life)
        // lifeNumber uses the chronicle count before this entry is added, matching the number
        // beginLife gave the life id.
        return LifeChronicleEntry(
            lifeId = life.lifeId, lifeNumber = s.chronicles.size + 1, characterName = s.characterName,
            birthTitle = birthOf(life)?.title ?: "无名之签",
            gender = s.gender, appearance = s.appearance, endingReason = ended.reason, endedAtDay = ended.atDay.value,
            realm = GameContent.realmNames[reachedRealms(life)], cultivation = life.cultivation, insight = life.insight,
            turns = life.turns, marksEarned = marks,
            aspirationName = aspiration, aspirationFulfilled = fulfilled, achievements = achievements(life),
            people = relationships(life).filter { it.stage != "未识" }.map { ChroniclePerson(it.personName, it.stage, it.memory) },
            closingLine = closingLine(ended.reason),
            carriedLegacyName = GameContent.legacies.firstOrNull { "legacy:${it.id}" in life.flags }?.name,
            calamityName = GameContent.calamities.firstOrNull { "calamity:${it.first.id}" in life.flags }?.first?.name,
        )
    }

    /** The slip that began this life, by its "origin:id" flag. */
    fun birthOf(life: LifeState): BirthSlip? = GameContent.birthSlips.firstOrNull { "origin:${it.id}" in life.flags }

    /** This life's achievements, without their flag prefix, in a stable order. */
    fun achievements(life: LifeState): List<String> =
        life.flags.filter { it.startsWith(ACHIEVEMENT_PREFIX) }.map { it.removePrefix(ACHIEVEMENT_PREFIX) }.sorted()

    private fun closingLine(reason: EndingReason): String = when (reason) {
        EndingReason.NATURAL_DEATH -> "寿数已尽，一生至此合卷。"
        EndingReason.WOUNDS -> "伤重难支，一生止于半途。"
        EndingReason.FORMAL_ENDING -> "自知来日无多，从容合上这一卷。"
    }

    /**
     * Needs a life that has ended. With no life the comparison is false, so nothing is set.
     */
    fun chooseLegacy(id: String) = update { s -> if (s.life?.isOngoing == false) s.copy(pendingLegacyId = id) else s }

    /** Leaves a claimed life and draws a new birth draft. */
    fun returnHome() = update { s ->
        val life = s.life ?: return@update s
        // Leaving requires the claim first, so an ended life cannot be left without its
        // settlement.
        if (life.lifeId !in s.ledger.claimedLifeIds) return@update s
        // The new draft recomputes free refreshes from the current ledger, which counts fate nodes
        // bought since, and resets the ad refresh count to zero.
        s.copy(life = null, activeCombat = null, feedback = null, birthDraft = drawBirths(RandomState(seedProvider()), s.ledger))
    }

    // Destiny

    private fun spend(s: GameSession, cost: Int, title: String, refusal: String?, paid: (PermanentLedger) -> PermanentLedger): GameSession {
        // A given refusal wins over the marks check.
        val reason = refusal ?: "题记不足：需要 ${cost}，现有 ${s.ledger.availableMarks}".takeIf { s.ledger.availableMarks < cost }
        if (reason != null) return s.copy(feedback = ActionFeedback(title, reason, isError = true))
        // The cost is taken before paid runs. For example, 5 marks and cost 4 leave 1.
        return s.copy(ledger = paid(s.ledger.copy(availableMarks = s.ledger.availableMarks - cost)), feedback = ActionFeedback(title, "已花去题记 $cost 枚。"))
    }

    fun unlockNode(id: String) = update { s ->
        val node = GameContent.destinyNodes.firstOrNull { it.first.id == id }?.first ?: return@update s
        // A node is refused if it is already open, or if it has a prerequisite that is not yet
        // unlocked.
        val refusal = when {
            id in s.ledger.unlockedDestinyNodes -> "此命途已开"
            node.prerequisiteId != null && node.prerequisiteId !in s.ledger.unlockedDestinyNodes -> "需先开启前一命途"
            else -> null
        }
        spend(s, node.cost, node.name, refusal) { it.copy(unlockedDestinyNodes = it.unlockedDestinyNodes + id) }
    }

    fun destinyStats(): List<DestinyStatPresentation> = GameContent.destinyStats.map { (id, label, seal, verse, role) ->
        val rank = session.ledger.destinyStatGrowth.rankOf(id)
        DestinyStatPresentation(
            id, label, seal, verse, role, "开局$label +$rank", rank, DestinyStatGrowth.MAX_RANK,
            (rank + 1).takeIf { rank < DestinyStatGrowth.MAX_RANK }?.let { it * STAT_COST_PER_RANK },
        )
    }

    fun raiseStat(id: String) = update { s ->
        val stat = destinyStats().firstOrNull { it.id == id } ?: return@update s
        // At the top rank the cost becomes 0 and the refusal is shown, so nothing is spent.
        spend(s, stat.nextCost ?: 0, stat.label, "已至极境".takeIf { stat.nextCost == null }) {
            it.copy(destinyStatGrowth = it.destinyStatGrowth.withRank(id, stat.rank + 1))
        }
    }

    /** Only between lives, after a claimed life. */
    fun chooseCalamity(id: String) = update { s ->
        if (s.life == null && s.ledger.claimedLifeIds.isNotEmpty()) s.copy(pendingCalamityId = id) else s
    }

    // Rewarded ads: the app's own simulated ad

    fun requestAd(placement: RewardedAdPlacement) = update { s ->
        val ads = s.rewardedAdState
        // Any earlier pending request is replaced. Its number stays used, so a later request never
        // reuses it.
        val request = RewardedAdRequest("${placement.requestName}-${ads.nextRequestNumber}", placement)
        s.copy(rewardedAdState = ads.copy(nextRequestNumber = ads.nextRequestNumber + 1, pendingRequest = request))
    }

    /**
     * Dropping the request pays nothing, and its number is not handed out again.
     */
    fun cancelAd() = update { it.copy(rewardedAdState = it.rewardedAdState.copy(pendingRequest = null)) }

    /** Gives the pending request's reward once: a claimed request id is never paid again. */
    fun claimAd() = update { s ->
        val request = s.rewardedAdState.pendingRequest ?: return@update s
        // The pending request is cleared in every case. A request whose id is already completed is
        // only cleared, not paid.
        val ads = s.rewardedAdState.copy(pendingRequest = null)
        if (request.id in ads.completedRequestIds) return@update s.copy(rewardedAdState = ads)
        // The id is recorded before the reward runs, so even a reward that changes nothing uses up
        // the request.
        reward(s.copy(rewardedAdState = ads.copy(completedRequestIds = ads.completedRequestIds + request.id)), request.placement)
    }

    private fun reward(s: GameSession, placement: RewardedAdPlacement): GameSession = when (placement) {
        // The cap is checked again here. The free count is kept, and the redraw continues from the
        // draft's random state.
        RewardedAdPlacement.BIRTH_REFRESH -> s.birthDraft.let { draft ->
            if (draft.adRefreshesUsed >= MAX_AD_REFRESHES) return s
            s.copy(
                birthDraft = drawBirths(draft.random, s.ledger, draft.freeRefreshesRemaining, draft.adRefreshesUsed + 1),
                selectedBirthId = null,
            )
        }
        RewardedAdPlacement.INVENTORY_CAPACITY -> s.life?.takeIf(::canExpandInventory)?.let { life ->
            val used = s.rewardedAdState.inventoryExpansionsUsed.takeIf { s.rewardedAdState.inventoryExpansionLifeId == life.lifeId } ?: 0
            s.copy(
                life = ExpandInventoryCapacity(INVENTORY_EXPANSION_SLOTS).apply(life),
                rewardedAdState = s.rewardedAdState.copy(inventoryExpansionLifeId = life.lifeId, inventoryExpansionsUsed = used + 1),
            )
        } ?: s
        // The boost records only the life id. It waits until an alchemy action of that life uses
        // it, and another life never matches.
        RewardedAdPlacement.ALCHEMY_CHANCE -> s.life?.let { s.copy(rewardedAdState = s.rewardedAdState.copy(alchemyBoostLifeId = it.lifeId)) } ?: s
        RewardedAdPlacement.FORGING_CHANCE -> s.life?.let { s.copy(rewardedAdState = s.rewardedAdState.copy(forgingBoostLifeId = it.lifeId)) } ?: s
        // The travel flag limits this reward to once per life. The flag is added before the
        // capacity grows.
        RewardedAdPlacement.TRAVEL_CAPACITY -> s.life?.takeIf { GameContent.TRAVEL_FLAG !in it.flags }?.let { life ->
            s.copy(life = ExpandInventoryCapacity(GameContent.TRAVEL_SLOTS).apply(AddFlag(GameContent.TRAVEL_FLAG).apply(life)))
        } ?: s
        // Records the next breakthrough as the boosted one. With none left, nothing is granted.
        RewardedAdPlacement.BREAKTHROUGH_CHANCE -> s.life?.let { life ->
            nextBreakthrough(life)?.let { breakthrough ->
                s.copy(rewardedAdState = s.rewardedAdState.copy(breakthroughBoostLifeId = life.lifeId, breakthroughBoostId = breakthrough.id))
            }
        } ?: s
    }

    /**
     * One engine serves every action of this controller.
     */
    private val engine = GameEngine()

    /**
     * Any id other than the first four falls to mind, both here and in withRank.
     */
    private fun DestinyStatGrowth.rankOf(id: String): Int = when (id) {
        "root" -> root
        "understanding" -> understanding
        "physique" -> physique
        "spirit" -> spirit
        else -> mind
    }

    private fun DestinyStatGrowth.withRank(id: String, rank: Int): DestinyStatGrowth = when (id) {
        "root" -> copy(root = rank)
        "understanding" -> copy(understanding = rank)
        "physique" -> copy(physique = rank)
        "spirit" -> copy(spirit = rank)
        else -> copy(mind = rank)
    }

    private companion object {
        const val ACHIEVEMENT_PREFIX = "achievement:"
        const val ROUTE_MARKS = 3
        const val MAX_INVENTORY_EXPANSIONS = 2
        const val INVENTORY_EXPANSION_SLOTS = 2
        const val MAX_TECHNIQUES = 4
        const val MAX_MOMENTUM = 10
        /**
         * Given in percent per unlocked fate node.
         */
        const val UNUSUAL_CHANCE_PER_FATE_NODE = 10
        const val STAT_COST_PER_RANK = 2
        /**
         * The lifespan in days that each life begins with.
         */
        const val LIFESPAN_DAYS = 1_080
        const val BASE_FREE_REFRESHES = 3
        const val MAX_FREE_REFRESHES = 5
        /**
         * Ad redraws allowed per draft; returnHome resets the count.
         */
        const val MAX_AD_REFRESHES = 2
    }
}
