/*
 * Tests the world around a life through GameController: nearby routes and long journeys, world
 * beats that open by day, and phased story combat won or lost by the chosen moves. It also covers
 * once-per-fight techniques, quick-resolve encounters, and the engine refusing a forced event that
 * no longer fits. Combat is read from session.activeCombat, which is null once a fight ends, so
 * the loops run moves until it clears.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.ActionCommand
import cn.calvafen.baipu.core.AddFlag
import cn.calvafen.baipu.core.GameEngine
import cn.calvafen.baipu.core.LifeFactory
import cn.calvafen.baipu.core.PerformResult
import cn.calvafen.baipu.ui.PreviewPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WorldTest {
    private val controller = GameController(PreviewPersistence(null)) { 5L }
    private val life get() = controller.session.life!!
    private val combat get() = controller.session.activeCombat!!

    private fun begin(slipId: String = "ferry-daughter") {
        controller.rename("阿蒲")
        controller.selectBirth(slipId)
        controller.beginLife()
    }

    /**
     * Picks the first move that is neither the intent's strong nor its neutral move, which the
     * defeat test treats as a setback.
     */
    private fun weakMove(): CombatMove = controller.combatIntent(combat).let { intent ->
        CombatMove.entries.first { it != intent.strongMove && it != intent.neutralMove }
    }

    @Test
    fun nearbyRoutesAndALongJourneyWhoseEndTakesBackTheTravelExpansion() {
        begin()
        controller.perform("explore-marsh")
        assertEquals("已探 1/3", controller.nearbyRoutes(life).first().first.progressLabel)
        val capacity = life.inventory.capacity
        // Starting stage 1 makes the second long journey active.
        controller.perform("journey-sangluo-1")
        assertTrue(controller.longJourneys(life)[1].first.isActive)
        controller.requestAd(RewardedAdPlacement.TRAVEL_CAPACITY)
        controller.claimAd()
        assertEquals(capacity + 2, life.inventory.capacity)
        // Finishing the journey is expected to take back the 2 travel slots.
        controller.perform("journey-sangluo-2")
        assertEquals(capacity, life.inventory.capacity)
        assertTrue(controller.longJourneys(life)[1].first.isComplete)
    }

    @Test
    fun worldBeatsOpenInTheirDayWindowAndOmensShowThoseNotYetOpen() {
        begin()
        // At the start of the life two beats are open and two others show only as omens.
        assertEquals(listOf("fallen-star", "sunken-bell"), controller.worldBeats(life, open = true).map { it.first.id })
        assertEquals(listOf("fox-lantern", "paper-river"), controller.worldBeats(life, open = false).map { it.first.id })
        controller.perform("story-fallen-star")
        assertTrue("story:fallen-star" in life.flags)
        // Rests until day 120, by which fox-lantern has opened.
        while (life.day.value < 120) controller.perform("rest")
        assertTrue(controller.worldBeats(life, open = true).any { it.first.id == "fox-lantern" })
    }

    @Test
    fun strongMovesWinEveryPhaseAndTheFightEndsThroughTheVictoryEvent() {
        begin()
        controller.perform("story-sunken-bell")
        assertEquals(1, combat.phase)
        while (controller.session.activeCombat != null) controller.combatMove(controller.combatIntent(combat).strongMove)
        assertTrue("story:sunken-bell" in life.flags && "achievement:镇住泽底钟" in life.flags)
        assertEquals("钟声归寂", controller.session.feedback!!.title)
    }

    @Test
    fun setbacksLoseThePhaseAndEndTheFightThroughTheDefeatEvent() {
        begin()
        controller.perform("story-sunken-bell")
        controller.combatMove(weakMove())
        // One setback is expected to give the enemy 3 momentum.
        assertEquals(3, combat.enemyMomentum)
        assertEquals("失势", combat.lastExchangeTitle)
        while (controller.session.activeCombat != null) controller.combatMove(weakMove())
        // A lost fight ends in bell-defeat and does not set the story flag.
        assertEquals("bell-defeat", life.history.last().eventId)
        assertTrue("story:sunken-bell" !in life.flags)
    }

    @Test
    fun aTechniqueIsPaidOnceAFightAndFollowsItsKindsRule() {
        begin()
        controller.perform("story-sunken-bell")
        val mind = combat.mind
        val id = "technique-guard_assault"
        val assault = controller.combatIntent(combat).kind == CombatIntentKind.ASSAULT
        controller.useTechnique(id)
        // The technique costs 2 mind and gives 2 momentum against an assault intent, 1 otherwise.
        assertEquals(mind - 2, combat.mind)
        assertEquals(if (assault) 2 else 1, combat.playerMomentum)
        // A second use in the same fight is refused without charging mind again.
        controller.useTechnique(id)
        assertEquals("此术本场已用", controller.session.feedback!!.body)
        assertEquals(mind - 2, combat.mind)
        controller.useTechnique("technique-core_flame")
        assertTrue(controller.session.feedback!!.isError)
    }

    @Test
    fun aStrongerPlayerEndsAQuickResolveEncounterAtOnce() {
        begin("star-fallen")
        // Explores the mountain, resting whenever health is below 40, until the bandit encounter
        // is flagged.
        while ("encounter:mountain-bandit" !in life.flags) {
            controller.perform(if (life.health < 40) "rest" else "explore-mountain")
        }
        assertTrue(controller.encounters(life).single().playerPower > 25)
        // With playerPower above 25, the encounter resolves at once without starting combat.
        controller.perform("encounter-mountain-bandit")
        assertNull(controller.session.activeCombat)
        assertEquals("bandit-victory", life.history.last().eventId)
    }

    @Test
    fun aForcedEventThatNoLongerFitsTheActionIsRefused() {
        // Builds a state directly with the encounter flag, bypassing the controller.
        val state = AddFlag("encounter:mountain-bandit").apply(LifeFactory.start("life-1", 3L, 1_080))
        // Forcing bell-victory onto the encounter action is expected to be rejected.
        val result = GameEngine().performWithEvent(state, ActionCommand("encounter-mountain-bandit"), "bell-victory", GameContent.catalog)
        assertEquals(listOf("眼前战局已经变化"), (result as PerformResult.Rejected).reasons)
    }
}
