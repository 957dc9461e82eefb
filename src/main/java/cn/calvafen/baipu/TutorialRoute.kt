/*
 * Links each tutorial id to a LifeTab and to a predicate over the session and life that says when
 * the tutorial's feature has appeared. tutorialTab looks up a tab by id without running any
 * predicate. discoveredTutorial scans the same list in declaration order and returns the first
 * unseen tutorial whose predicate holds, so list order sets priority when several qualify at once.
 * The predicates only read GameContent catalogs, life flags and inventory.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.LifeState

/**
 * Holds only the id and tab; the trigger predicate sits beside it in the list's Pair, so equality
 * ignores it.
 */
private data class TutorialRoute(
    val tutorialId: String,
    val tab: LifeTab
)

/**
 * True only for a quantity above zero.
 */
private fun carries(life: LifeState, itemId: String) = life.inventory.quantityOf(itemId) > 0

/** Each tutorial's tab, and when its feature first appears. */
private val tutorialRoutes: List<Pair<TutorialRoute, (GameSession, LifeState) -> Boolean>> = listOf(
    TutorialRoute(FeatureDiscovery.WORLD_STORIES_TUTORIAL, LifeTab.STORIES) to { _, life ->
        GameContent.worldBeats.any { (_, _, beat) -> beat.options.all { it.isOpen(life) } }
    },
    TutorialRoute(FeatureDiscovery.COMBAT_TUTORIAL, LifeTab.STORIES) to { session, _ -> session.activeCombat != null },
    TutorialRoute(FeatureDiscovery.BOSS_COMBAT_TUTORIAL, LifeTab.STORIES) to { session, _ ->
        GameContent.combats.any { it.actionId == session.activeCombat?.actionId && it.worldBeatId != null }
    },
    TutorialRoute(FeatureDiscovery.SHORT_COMBAT_TUTORIAL, LifeTab.STORIES) to { _, life -> "encounter:mountain-bandit" in life.flags },
    TutorialRoute(FeatureDiscovery.COMBAT_TECHNIQUE_TUTORIAL, LifeTab.CHARACTER) to { _, life ->
        GameContent.techniques.any { it.requiredFlags.isNotEmpty() && life.flags.containsAll(it.requiredFlags) }
    },
    TutorialRoute(FeatureDiscovery.QI_BREAKTHROUGH_TUTORIAL, LifeTab.JOURNEY) to { _, life ->
        life.cultivation >= GameContent.breakthroughCultivation.first()
    },
    TutorialRoute(FeatureDiscovery.FOUNDATION_TUTORIAL, LifeTab.JOURNEY) to { _, life -> "realm:qi-entry" in life.flags },
    TutorialRoute(FeatureDiscovery.GOLDEN_CORE_TUTORIAL, LifeTab.JOURNEY) to { _, life -> "realm:foundation-entry" in life.flags },
    TutorialRoute(FeatureDiscovery.PRIMORDIAL_SPIRIT_TUTORIAL, LifeTab.JOURNEY) to { _, life -> "realm:golden-core-entry" in life.flags },
    TutorialRoute(FeatureDiscovery.CALAMITY_TUTORIAL, LifeTab.JOURNEY) to { _, life -> life.flags.any { it.startsWith("calamity:") } },
    TutorialRoute(FeatureDiscovery.LONG_JOURNEY_TUTORIAL, LifeTab.JOURNEY) to { _, life -> life.flags.any { it.startsWith("journey:") } },
    TutorialRoute(FeatureDiscovery.SANG_LUO_JOURNEY_TUTORIAL, LifeTab.JOURNEY) to { _, life -> "journey:sangluo:1" in life.flags },
    TutorialRoute(FeatureDiscovery.XUANPU_JOURNEY_TUTORIAL, LifeTab.JOURNEY) to { _, life -> "journey:xuanpu:1" in life.flags },
    TutorialRoute(FeatureDiscovery.LATE_LIFE_TUTORIAL, LifeTab.JOURNEY) to { _, life -> GameContent.lateLife.any { it.first.isMet(life) } },
    TutorialRoute(FeatureDiscovery.NPC_RELATIONSHIP_TUTORIAL, LifeTab.CHARACTER) to { _, life -> life.flags.any { it.startsWith("met:") } },
    TutorialRoute(FeatureDiscovery.INVENTORY_TUTORIAL, LifeTab.BAG) to { _, life -> life.inventory.stacks.isNotEmpty() },
    TutorialRoute(FeatureDiscovery.INVENTORY_EXPANSION_TUTORIAL, LifeTab.BAG) to { _, life -> life.inventory.overflow.isNotEmpty() },
    TutorialRoute(FeatureDiscovery.ALCHEMY_TUTORIAL, LifeTab.BAG) to { _, life -> carries(life, "reed-herb") },
    TutorialRoute(FeatureDiscovery.FORGING_TUTORIAL, LifeTab.BAG) to { _, life -> carries(life, "iron-sand") },
    TutorialRoute(FeatureDiscovery.RELIC_STUDY_TUTORIAL, LifeTab.BAG) to { _, life -> carries(life, "old-relic") },
)

/**
 * Yields null for an id not in the list; if an id appeared twice, the earliest entry's tab would
 * win.
 */
internal fun tutorialTab(tutorialId: String): LifeTab? = tutorialRoutes.firstOrNull { it.first.tutorialId == tutorialId }?.first?.tab

/** The first tutorial not yet seen whose feature now appears in an ongoing life. */
internal fun discoveredTutorial(session: GameSession): String? {
    // With no life, or a life that is not ongoing, the result is null and no predicate runs.
    val life = session.life?.takeIf { it.isOngoing } ?: return null
    // The seen check comes first, so predicates of seen tutorials are skipped. Example: if
    // INVENTORY_TUTORIAL and ALCHEMY_TUTORIAL both qualify and neither is seen, INVENTORY_TUTORIAL
    // is returned; once its id is in seenTutorialIds, the next call returns ALCHEMY_TUTORIAL.
    return tutorialRoutes.firstOrNull { (route, appears) -> route.tutorialId !in session.seenTutorialIds && appears(session, life) }
        ?.first?.tutorialId
}
