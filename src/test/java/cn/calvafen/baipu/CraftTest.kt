/*
 * Exercises a begun life's crafting-side features through GameController: stat resonance,
 * relationship stages, the bag with its storage, overflow and ad expansions, and ad-boosted
 * alchemy and forging that lead to an equipped artifact. Every test names a player, picks a birth
 * slip and begins a life first, since these actions all read session.life. Ad rewards are obtained
 * by requesting and at once claiming for a placement.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.ItemStack
import cn.calvafen.baipu.ui.PreviewPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CraftTest {
    private val controller = GameController(PreviewPersistence(null)) { 5L }
    /**
     * Reads session.life again on each use, so assertions see the state after the latest
     * controller call.
     */
    private val life get() = controller.session.life!!

    private fun begin(slipId: String = "ferry-daughter") {
        controller.rename("阿蒲")
        controller.selectBirth(slipId)
        controller.beginLife()
    }

    private fun watch(placement: RewardedAdPlacement) {
        controller.requestAd(placement)
        controller.claimAd()
    }

    @Test
    fun aReadyStatResonatesOnceAndPeopleMoveFromMetToBond() {
        begin()
        val mind = controller.lifeStats(life).first { it.id == "mind" }
        assertTrue(mind.isReady && !mind.hasResonated)
        controller.perform("resonate-mind")
        // A second resonance of the same stat is expected to change nothing; 10 is the cultivation
        // after the one that counted.
        controller.perform("resonate-mind")
        assertTrue(controller.lifeStats(life).first { it.id == "mind" }.hasResonated)
        assertEquals(10, life.cultivation)
        controller.perform("visit-zhu-qingluo")
        // Index 3 of relationships(life) is taken to be this person; one visit moves them to 相识.
        assertEquals("相识", controller.relationships(life)[3].stage)
        // Bonding after a single visit is refused; two more visits, three in all, make it succeed.
        controller.perform("bond-zhu-qingluo")
        assertTrue(controller.session.feedback!!.isError)
        repeat(2) { controller.perform("visit-zhu-qingluo") }
        controller.perform("bond-zhu-qingluo")
        assertEquals("知交", controller.relationships(life)[3].stage)
    }

    @Test
    fun theBagStoresWithdrawsDiscardsAndItsAdExpandsItTwiceALife() {
        begin()
        repeat(2) { controller.perform("buy-reed-herb") }
        controller.storeItem("reed-herb")
        assertEquals(2, life.inventory.storedQuantityOf("reed-herb"))
        controller.withdrawItem("reed-herb")
        assertEquals(2, life.inventory.quantityOf("reed-herb"))
        controller.discardItem("reed-herb")
        assertEquals(0, life.inventory.totalQuantityOf("reed-herb"))
        val capacity = life.inventory.capacity
        // Three watches, but only two expansions count, each adding 2 slots, so the capacity grows
        // by 4.
        repeat(3) { watch(RewardedAdPlacement.INVENTORY_CAPACITY) }
        assertEquals(capacity + 4, life.inventory.capacity)
        assertEquals(2, controller.session.rewardedAdState.inventoryExpansionsUsed)
        assertFalse(controller.canExpandInventory(life))
    }

    @Test
    fun aLifesOwnItemsFillItsBagTheNextKindGoesToOverflowAndStowingOrWithdrawingWaitsForAFreeSlot() {
        begin("herb-seller")
        repeat(3) { controller.perform("buy-reed-herb") }
        controller.perform("buy-iron-sand")
        watch(RewardedAdPlacement.ALCHEMY_CHANCE)
        controller.perform("alchemy-spirit-pill")
        // Three herbs, one sand and the boosted pill are expected to fill every slot, so the next
        // new kind of item goes to overflow.
        assertEquals(life.inventory.capacity, life.inventory.occupiedSlots)
        while (life.inventory.overflow.isEmpty()) controller.perform("explore-marsh")
        assertEquals(listOf(ItemStack("old-relic", 1)), life.inventory.overflow)
        // Stowing from overflow waits while no slot is free; discarding the herb stack frees one.
        controller.stowItem("old-relic")
        assertEquals(0, life.inventory.quantityOf("old-relic"))
        controller.discardItem("reed-herb")
        controller.stowItem("old-relic")
        assertEquals(1, life.inventory.quantityOf("old-relic"))
        assertTrue(life.inventory.overflow.isEmpty())
        controller.storeItem("old-relic")
        controller.perform("buy-reed-herb")
        while (life.inventory.overflow.isEmpty()) controller.perform("explore-marsh")
        controller.discardItem("reed-herb")
        // Once a slot is freed, withdrawing is expected to leave two relics in the bag and none in
        // overflow.
        controller.withdrawItem("old-relic")
        assertEquals(2, life.inventory.quantityOf("old-relic"))
        assertTrue(life.inventory.overflow.isEmpty())
    }

    @Test
    fun boostedAlchemyAndForgingSucceedOnceThenTheMirrorIsEquippedForPower() {
        begin("herb-seller")
        repeat(4) { controller.perform("buy-reed-herb") }
        watch(RewardedAdPlacement.ALCHEMY_CHANCE)
        controller.perform("alchemy-spirit-pill")
        assertEquals(1, life.inventory.quantityOf("spirit-pill"))
        // The alchemy boost is spent by the one brew that used it.
        assertEquals(null, controller.session.rewardedAdState.alchemyBoostLifeId)
        controller.perform(GameContent.item("spirit-pill").useActionId!!)
        assertEquals(15, life.cultivation)
        // Works until 24 copper are on hand before buying three iron sand.
        while (life.copper < 24) controller.perform("work-ferry")
        repeat(3) { controller.perform("buy-iron-sand") }
        watch(RewardedAdPlacement.FORGING_CHANCE)
        controller.perform("forge-tide-mirror")
        val power = controller.playerPower(life)
        controller.equipArtifact("tide-mirror")
        assertTrue(controller.artifacts(life).single().isEquipped)
        // Equipping adds exactly ARTIFACT_POWER to playerPower.
        assertEquals(power + GameContent.ARTIFACT_POWER, controller.playerPower(life))
    }
}
