/*
 * Covers the discovery-side systems of a life: a chosen aspiration and its one-time reward, the
 * late-life omen and formal ending, tutorials that open when their feature first appears, and
 * viewed world notices. A fresh controller and life are used per test. Several tests rest until
 * the life ends before claiming its settlement.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.EndingReason
import cn.calvafen.baipu.core.LifeStatus
import cn.calvafen.baipu.ui.PreviewPersistence
import cn.calvafen.baipu.ui.guideEntries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DiscoveryTest {
    private val controller = GameController(PreviewPersistence(null)) { 5L }
    private val life get() = controller.session.life!!

    private fun begin() {
        controller.rename("阿蒲")
        controller.selectBirth("ferry-daughter")
        controller.beginLife()
    }

    @Test
    fun aChosenAspirationRewardsOnceWhenItsGoalIsMetAndIsChronicled() {
        begin()
        controller.chooseAspiration("old-friends")
        // Once one aspiration is chosen, choosing another leaves the first as the only selected
        // one.
        controller.chooseAspiration("seek-qi")
        assertEquals(listOf("old-friends"), lifeAspirations(life).filter { it.isSelected }.map { it.id })
        // Visits the first three people, leaving the goal at 3/4 until the fourth visit.
        GameContent.people.take(3).forEach { (id, _, _) -> controller.perform("visit-$id") }
        assertEquals("3/4", lifeAspirations(life).first { it.isSelected }.progressLabel)
        val copper = life.copper
        controller.perform("visit-zhu-qingluo")
        assertEquals(copper + 30, life.copper)
        assertEquals("四方故人，皆记得你的名字。", controller.session.feedback!!.body)
        // The reward's copper appears in the same feedback as the visit's own changes.
        assertEquals(listOf("时间 +5日", "见识 +4", "铜钱 +30"), controller.session.feedback!!.changes)
        // A further visit after the goal is met pays nothing more.
        controller.perform("visit-zhu-qingluo")
        assertEquals(copper + 30, life.copper)
        assertTrue("achievement:故人满座" in life.flags)
        while (life.isOngoing) controller.perform("rest")
        controller.claimSettlement()
        assertTrue(controller.session.chronicles.single().aspirationFulfilled)
    }

    @Test
    fun lateLifeShowsItsOmenThenAChoiceThatEndsTheLifeFormally() {
        begin()
        while (controller.lateLife(life) == null) controller.perform("rest")
        // The late-life entry first appears with no options, and closing it then is refused.
        assertTrue(controller.lateLife(life)!!.options.isEmpty())
        controller.perform("late-life-close")
        assertTrue(controller.session.feedback!!.isError)
        while (controller.lateLife(life)!!.options.isEmpty()) controller.perform("rest")
        controller.perform("late-life-close")
        assertEquals(EndingReason.FORMAL_ENDING, (life.status as LifeStatus.Ended).reason)
    }

    @Test
    fun aTutorialOpensOnceWhenItsFeatureAppearsAndEveryTutorialHasItsGuideEntry() {
        // Guide ids must be distinct, and each must map to a tab through tutorialTab.
        assertEquals(20, guideEntries.map { it.id }.toSet().size)
        assertTrue(guideEntries.all { tutorialTab(it.id) != null })
        begin()
        assertEquals(FeatureDiscovery.WORLD_STORIES_TUTORIAL, controller.session.activeTutorialId)
        assertEquals(LifeTab.STORIES, tutorialTab(FeatureDiscovery.WORLD_STORIES_TUTORIAL))
        controller.dismissTutorial()
        assertNull(controller.session.activeTutorialId)
        controller.perform("visit-cen-zhaoyu")
        assertEquals(FeatureDiscovery.NPC_RELATIONSHIP_TUTORIAL, controller.session.activeTutorialId)
        controller.dismissTutorial()
        // A second visit does not reopen the NPC tutorial, since it is already seen.
        controller.perform("visit-jiang-wangjin")
        assertNull(controller.session.activeTutorialId)
        assertEquals(setOf(FeatureDiscovery.WORLD_STORIES_TUTORIAL, FeatureDiscovery.NPC_RELATIONSHIP_TUTORIAL), controller.session.seenTutorialIds)
    }

    @Test
    fun noticesAreViewedOnceAndThoseOfAnEndedLifeAreDroppedAtTheNextBirth() {
        begin()
        // Notice ids are built from the life id and the world beat id; the first life is life-1.
        val notice = FeatureDiscovery.worldNoticeId("life-1", "fallen-star")
        assertTrue(controller.notices(life).any { it.first == notice })
        controller.viewNotice(notice)
        assertEquals(setOf(notice), controller.session.viewedNoticeIds)
        while (life.isOngoing) controller.perform("rest")
        controller.claimSettlement()
        controller.returnHome()
        // Viewed ids outlive the end of the life and the return home, and are cleared by the next
        // begin.
        assertFalse(controller.session.viewedNoticeIds.isEmpty())
        begin()
        assertTrue(controller.session.viewedNoticeIds.isEmpty())
    }
}
