/*
 * Checks birth setup through GameController alone: name validation, the three free and two ad-paid
 * refreshes of birth candidates, how rewarded-ad requests are named and paid, and how a draw is
 * filled from a small catalog. Each test builds a fresh controller whose lambda always returns 7,
 * so candidate lists and results repeat from run to run.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.BirthCatalog
import cn.calvafen.baipu.core.BirthGenerator
import cn.calvafen.baipu.core.RandomState
import cn.calvafen.baipu.ui.PreviewPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BirthTest {
    private val persistence = PreviewPersistence(null)
    private val controller = GameController(persistence) { 7L }

    @Test
    fun blankNameIsRefusedWithAnErrorFeedback() {
        controller.rename("  ")
        // A valid candidate is selected so that only the blank name can block the start.
        controller.selectBirth(controller.session.birthDraft.candidateIds.first())
        controller.beginLife()
        assertNull(controller.session.life)
        assertTrue(controller.session.feedback!!.isError)
    }

    @Test
    fun threeFreeRefreshesThenTwoThroughTheAdThenALifeBegins() {
        controller.rename("阿蒲")
        controller.chooseGender(CharacterGender.WOMAN)
        repeat(3) { controller.refreshBirths() }
        assertEquals(0, controller.session.birthDraft.freeRefreshesRemaining)
        val before = controller.session.birthDraft
        // With no free refreshes left, a refresh is expected to leave the draft exactly as it was.
        controller.refreshBirths()
        assertEquals(before, controller.session.birthDraft)
        repeat(2) {
            controller.requestAd(RewardedAdPlacement.BIRTH_REFRESH)
            controller.claimAd()
        }
        assertEquals(2, controller.session.birthDraft.adRefreshesUsed)
        assertFalse(controller.canRefreshByAd)
        val slip = controller.birthCandidates()[1]
        controller.selectBirth(slip.id)
        controller.beginLife()
        val life = controller.session.life!!
        assertEquals(1_080, life.lifespanDays)
        assertTrue("origin:${slip.id}" in life.flags)
        // The controller is expected to have saved the session, so loading gives back an equal
        // value.
        assertEquals(controller.session, persistence.load())
    }

    @Test
    fun aCatalogOneCommonShortOfADrawFillsItWithTheUnusualSlip() {
        // With only three slips, the draw is expected to cover exactly these three, whatever the
        // unusual chance.
        val catalog = BirthCatalog(GameContent.birthSlips.takeLast(3))
        val draw = BirthGenerator().draw(catalog, RandomState(7L), unusualChancePercent = 10)
        assertEquals(catalog.all().toSet(), draw.slips.toSet())
    }

    @Test
    fun anAdRequestIsNamedByPlacementAndPaysOnceAndACancelPaysNothing() {
        repeat(3) { controller.refreshBirths() }
        controller.requestAd(RewardedAdPlacement.BIRTH_REFRESH)
        assertEquals("birth-refresh-1", controller.session.rewardedAdState.pendingRequest!!.id)
        controller.cancelAd()
        assertEquals(0, controller.session.birthDraft.adRefreshesUsed)
        controller.requestAd(RewardedAdPlacement.BIRTH_REFRESH)
        controller.claimAd()
        // The second claim of the same request pays nothing, and the cancelled request's id never
        // reaches the completed set.
        controller.claimAd()
        assertEquals(setOf("birth-refresh-2"), controller.session.rewardedAdState.completedRequestIds)
        assertEquals(1, controller.session.birthDraft.adRefreshesUsed)
    }
}
