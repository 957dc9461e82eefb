/*
 * Walks one life from start to settlement and into the next through GameController. It covers
 * performing actions and their feedback, the breakthrough ad boost, and claiming and chronicling
 * an ended life. It also covers choosing a legacy and a calamity, and spending marks on destiny
 * nodes and stat ranks. Marks earned at settlement carry over in the ledger between lives, so
 * several tests end a life first and then spend what it earned.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.EndingReason
import cn.calvafen.baipu.core.LifeStatus
import cn.calvafen.baipu.ui.PreviewPersistence
import cn.calvafen.baipu.ui.careerPeople
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LifeLoopTest {
    private val controller = GameController(PreviewPersistence(null)) { 5L }
    private val life get() = controller.session.life!!

    private fun begin(slipId: String = "clerk-heir") {
        controller.rename("闻川")
        controller.selectBirth(slipId)
        controller.beginLife()
    }

    private fun liveToTheEnd() {
        // Rests repeatedly; each rest is expected to bring the life closer to its natural end.
        while (life.isOngoing) controller.perform("rest")
    }

    @Test
    fun anActionGoesThroughTheEngineAndItsChangesShowAsFeedback() {
        begin()
        controller.perform("work-ferry")
        val feedback = controller.session.feedback!!
        assertTrue("时间 +14日" in feedback.changes)
        assertTrue(feedback.changes.any { it.startsWith("铜钱 +") })
        assertEquals(1, life.history.size)
        controller.perform("breakthrough-qi-entry")
        assertTrue(controller.session.feedback!!.isError)
        // The refusal names the threshold of 30 and the current cultivation.
        assertEquals("修为不足：至少 30，当前 ${life.cultivation}", controller.session.feedback!!.body)
    }

    @Test
    fun theBreakthroughAdMakesTheNextTryOfThatBreakthroughSucceedOnce() {
        begin()
        repeat(4) { controller.perform("cultivate") }
        controller.requestAd(RewardedAdPlacement.BREAKTHROUGH_CHANCE)
        controller.claimAd()
        // The claimed boost records which breakthrough it applies to.
        assertEquals("qi-entry", controller.session.rewardedAdState.breakthroughBoostId)
        val lifespan = life.lifespanDays
        controller.perform("breakthrough-qi-entry")
        assertTrue("realm:qi-entry" in life.flags)
        // Success is expected to add 360 days of lifespan and use up the boost.
        assertEquals(lifespan + 360, life.lifespanDays)
        assertNull(controller.session.rewardedAdState.breakthroughBoostId)
        assertEquals("引气", controller.realmProgress(life).currentRealm)
    }

    @Test
    fun anEndedLifeIsClaimedOnceChronicledAndLeftForANewBirth() {
        begin()
        controller.perform("visit-jiang-wangjin")
        liveToTheEnd()
        assertEquals(EndingReason.NATURAL_DEATH, (life.status as LifeStatus.Ended).reason)
        // Returning home before the settlement is claimed keeps the ended life in the session.
        controller.returnHome()
        assertFalse(controller.session.life == null)
        controller.claimSettlement()
        controller.claimSettlement()
        // A second claim pays nothing, so the 2 marks are those of one settlement.
        assertEquals(2, controller.session.ledger.availableMarks)
        val entry = controller.session.chronicles.single()
        assertEquals(listOf("江望津"), entry.people.map { it.name })
        assertEquals("凡人", entry.realm)
        controller.chooseLegacy("legacy-notes")
        controller.returnHome()
        // Once settled, returning home clears the life and keeps the chosen legacy for the next
        // birth.
        assertNull(controller.session.life)
        assertEquals("legacy-notes", controller.session.pendingLegacyId)
    }

    @Test
    fun destinyNodesNeedMarksAndTheirPrerequisiteAndTheNextLifeBeginsWithWhatWasBought() {
        // With no marks yet, unlocking is refused.
        controller.unlockNode("provisions-purse")
        assertTrue(controller.session.feedback!!.isError)
        begin()
        liveToTheEnd()
        controller.claimSettlement()
        controller.chooseLegacy("legacy-coins")
        controller.returnHome()
        controller.unlockNode("fate-strange-star")
        // fate-strange-star needs an earlier node first.
        assertEquals("需先开启前一命途", controller.session.feedback!!.body)
        controller.unlockNode("provisions-purse")
        assertEquals(setOf("provisions-purse"), controller.session.ledger.unlockedDestinyNodes)
        // provisions-purse costs both marks the first life earned, leaving 0.
        assertEquals(0, controller.session.ledger.availableMarks)
        controller.chooseCalamity("calamity-poor")
        begin("herb-seller")
        // The chosen calamity is expected to start the herb seller with no copper at all.
        assertEquals(0, life.copper)
        assertTrue("calamity:calamity-poor" in life.flags && "legacy:legacy-coins" in life.flags)
        while ("achievement:寒门立户" !in life.flags) controller.perform("work-ferry")
        // Working until the achievement flag appears means at least 80 copper has been reached.
        assertTrue(life.copper >= 80)
        assertEquals("寒门之中，你立起了门户。", controller.session.feedback!!.body)
    }

    @Test
    fun destinyStatRanksCostMoreEachRankAndStopAtTheMaximum() {
        begin()
        liveToTheEnd()
        controller.claimSettlement()
        controller.raiseStat("mind")
        assertEquals(1, controller.session.ledger.destinyStatGrowth.mind)
        controller.raiseStat("mind")
        // With 2 marks, the first rank of mind is affordable, and the second, costing 4, is
        // refused.
        assertTrue(controller.session.feedback!!.isError)
        assertEquals(4, controller.destinyStats().first { it.id == "mind" }.nextCost)
    }

    @Test
    fun theCareerIndexGathersPeopleAcrossLives() {
        val people = listOf(ChroniclePerson("岑照雨", "相识", "塾师"))
        fun entry(number: Int, met: List<ChroniclePerson>) = LifeChronicleEntry(
            "life-$number", number, "闻川", "芦边稚子", endingReason = EndingReason.WOUNDS, endedAtDay = 9, realm = "凡人",
            cultivation = 0, insight = 0, turns = 1, marksEarned = 2, people = met, closingLine = "合卷",
        )
        // The same person met in lives 1 and 3 gives one record counting two lives, the latest
        // being 3; life 2 met nobody.
        val record = careerPeople(listOf(entry(1, people), entry(2, emptyList()), entry(3, people))).single()
        assertEquals(2, record.lifeCount)
        assertEquals(3, record.latestLifeNumber)
    }
}
