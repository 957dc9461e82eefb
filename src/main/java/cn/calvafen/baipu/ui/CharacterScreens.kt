/*
 * Draws the character and bag tabs of an ongoing life as nested tab sets. Each tab choice is held
 * in rememberSaveable state, so it survives recomposition and configuration changes. Every button
 * only calls a GameController method, such as perform with an action id, storeItem, requestAd or
 * equipArtifact. The screens keep no game state of their own and redraw from the LifeState and
 * session they are given. CharacterScreen and BagScreen are the entry points, and the private
 * ProfileCard, StackCard and CraftingScreen are reached only through them.
 */
package cn.calvafen.baipu.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import cn.calvafen.baipu.GameController
import cn.calvafen.baipu.GameContent
import cn.calvafen.baipu.R
import cn.calvafen.baipu.RewardedAdPlacement
import cn.calvafen.baipu.core.ItemStack
import cn.calvafen.baipu.core.LifeState

/** CHARACTER: cultivation and life stats, techniques, relationships and the profile. */
@Composable
internal fun CharacterScreen(controller: GameController, life: LifeState) {
    // The chosen section starts at CULTIVATION and is saved, so it survives rotation and process
    // recreation while this composable stays in the tree.
    var section by rememberSaveable { mutableStateOf(CharacterSection.CULTIVATION) }
    BaipuTabs(CharacterSection.entries, section, { it.label }) { section = it }
    when (section) {
        CharacterSection.CULTIVATION -> {
            RealmCard(controller, life)
            // The stat index also picks the matching entry in GameContent.resonances, so both
            // lists must share the same order. A ready stat whose index has no resonance entry
            // throws an out-of-bounds error.
            controller.lifeStats(life).forEachIndexed { index, stat ->
                PaperCard("【${stat.seal}】${stat.label} ${stat.value}", "主${stat.role}。${stat.resonance}") {
                    // hasResonated is tested first, so a stat that is both resonated and ready
                    // shows only the label. A stat that is neither gets an empty card body.
                    when {
                        stat.hasResonated -> Text("已共鸣", color = OldGold)
                        stat.isReady -> GameContent.resonances[index].let { option -> OptionButton(option) { controller.perform(option.action.id) } }
                    }
                }
            }
        }
        CharacterSection.TECHNIQUES -> GameContent.techniques.forEach { technique ->
            val unlocked = life.flags.containsAll(technique.requiredFlags)
            PaperCard("【${technique.seal}】${technique.name}${if (unlocked) "" else "（未悟）"}", "${technique.verse}${technique.effect}。真元${technique.trueEssenceCost} 心神${technique.mindCost}。${technique.unlockText}")
        }
        // The relationship index also picks the portrait from GameContent.peopleArt, so that list
        // must be at least as long and in the same order as the relationships list.
        CharacterSection.RELATIONSHIPS -> controller.relationships(life).forEachIndexed { index, person ->
            PaperCard("${person.personName}（${person.role}）· ${person.stage}", "${person.title}：${person.body}${person.memory}", image = GameContent.peopleArt[index]) {
                person.options.forEach { option -> OptionButton(option) { controller.perform(option.action.id) } }
            }
        }
        CharacterSection.PROFILE -> ProfileCard(controller, life)
    }
}

@Composable
private fun ProfileCard(controller: GameController, life: LifeState) {
    // The profile keeps its own saved sub-tab, independent of the outer section.
    var section by rememberSaveable { mutableStateOf(ProfileSection.ESSENCE) }
    val session = controller.session
    BaipuTabs(ProfileSection.entries, section, { it.label }) { section = it }
    when (section) {
        ProfileSection.ESSENCE -> PaperCard(
            "${session.characterName} · ${session.gender.label} · ${session.appearance.label}",
            "${controller.birthOf(life)?.title.orEmpty()}。${session.appearance.description}",
        )
        ProfileSection.CURRENT -> PaperCard(
            "今世第${life.ageDays}日，余寿${life.remainingLifeDays}日",
            "气血 ${life.health}/${life.maxHealth} · 修为 ${life.cultivation} · 见识 ${life.insight} · 铜钱 ${life.copper} · 战力 ${controller.playerPower(life)}",
        )
        // The achievements are joined into one line, and an empty list shows a placeholder instead
        // of a blank body.
        ProfileSection.MARKS -> PaperCard("今世题记", controller.achievements(life).joinToString("、").ifEmpty { "尚无" })
    }
}

/** BAG: carried stacks and overflow, crafting, and storage at home. */
@Composable
internal fun BagScreen(controller: GameController, life: LifeState) {
    // The bag section starts on CARRIED and is saved like the other tab states.
    var section by rememberSaveable { mutableStateOf(BagSection.CARRIED) }
    val inventory = life.inventory
    BaipuTabs(BagSection.entries, section, { it.label }) { section = it }
    when (section) {
        BagSection.CARRIED -> {
            PaperCard("行囊 ${inventory.occupiedSlots}/${inventory.capacity}") {
                // The expand button appears only while canExpandInventory allows it, and it asks
                // for a rewarded ad rather than changing the inventory directly.
                if (controller.canExpandInventory(life)) {
                    TextButton(onClick = { controller.requestAd(RewardedAdPlacement.INVENTORY_CAPACITY) }) { Text("观看演示：行囊加缝") }
                }
            }
            // Carried stacks, overflow stacks and stored stacks are three separate lists. Each
            // gets its own set of actions, and each action maps to a different controller call.
            inventory.stacks.forEach { stack ->
                StackCard(stack) {
                    // The use button appears only when the item's definition has a useActionId,
                    // and that id goes to perform.
                    GameContent.item(stack.itemId).useActionId?.let { id -> TextButton(onClick = { controller.perform(id) }) { Text("使用") } }
                    TextButton(onClick = { controller.storeItem(stack.itemId) }) { Text("存放") }
                    TextButton(onClick = { controller.discardItem(stack.itemId) }) { Text("丢弃") }
                }
            }
            // Overflow stacks sit outside the bag's slots and can be stowed into the bag, stored
            // at home or discarded.
            inventory.overflow.forEach { stack ->
                StackCard(stack, "（囊外）") {
                    TextButton(onClick = { controller.stowItem(stack.itemId) }) { Text("收入") }
                    // fromOverflow = true makes storeItem and discardItem take the item from the
                    // overflow list instead of the carried stacks.
                    TextButton(onClick = { controller.storeItem(stack.itemId, fromOverflow = true) }) { Text("存放") }
                    TextButton(onClick = { controller.discardItem(stack.itemId, fromOverflow = true) }) { Text("丢弃") }
                }
            }
        }
        BagSection.CRAFTING -> CraftingScreen(controller, life)
        // Home storage supports only withdraw and discard, through methods that work on the
        // storage list.
        BagSection.HOME -> inventory.storage.forEach { stack ->
            StackCard(stack, "（住处）") {
                TextButton(onClick = { controller.withdrawItem(stack.itemId) }) { Text("取出") }
                TextButton(onClick = { controller.discardStoredItem(stack.itemId) }) { Text("丢弃") }
            }
        }
    }
}

@Composable
private fun StackCard(stack: ItemStack, place: String = "", actions: @Composable () -> Unit) {
    val item = GameContent.item(stack.itemId)
    PaperCard("${item.name} ×${stack.quantity}$place", "${item.kind}：${item.description}") {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) { actions() }
    }
}

@Composable
private fun CraftingScreen(controller: GameController, life: LifeState) {
    var section by rememberSaveable { mutableStateOf(CraftingSection.STUDY) }
    // The rewarded-ad state comes from the session and is read here to decide whether each boost
    // is already active.
    val ads = controller.session.rewardedAdState
    BaipuTabs(CraftingSection.entries, section, { it.label }) { section = it }
    when (section) {
        CraftingSection.STUDY -> GameContent.relicStudies.forEach { option ->
            PaperCard(option.action.name, option.description) { OptionButton(option) { controller.perform(option.action.id) } }
        }
        CraftingSection.SUPPLIES -> GameContent.supplyGoods.forEach { good ->
            PaperCard("【${good.seal}】${good.label}", "${good.item.kind}：${good.item.description}") {
                good.actions.forEach { option -> OptionButton(option) { controller.perform(option.action.id) } }
            }
        }
        // Alchemy shows a single recipe, and each ingredient pair is rendered as name×count.
        CraftingSection.ALCHEMY -> GameContent.alchemy.let { recipe ->
            PaperCard(recipe.title, "${recipe.body}需${recipe.ingredients.joinToString { (name, count) -> "$name×$count" }}。") {
                recipe.options.forEach { option -> OptionButton(option) { controller.perform(option.action.id) } }
                // A boost counts only when its stored life id equals the current life's id. While
                // it matches, a label replaces the ad button, so no second boost is offered for
                // the same life; a boost recorded in an earlier life brings the button back.
                if (ads.alchemyBoostLifeId == life.lifeId) Text("炉火正旺：下一炉必成", color = OldGold)
                else TextButton(onClick = { controller.requestAd(RewardedAdPlacement.ALCHEMY_CHANCE) }) { Text("观看演示：助此炉") }
            }
        }
        // Forging follows the same pattern as alchemy, but it checks forgingBoostLifeId and
        // requests the FORGING_CHANCE placement.
        CraftingSection.FORGING -> GameContent.forging.let { recipe ->
            PaperCard(recipe.title, "${recipe.body}需${recipe.ingredients.joinToString { (name, count) -> "$name×$count" }}。", image = R.drawable.baipu_artifact_tide_mirror_v1) {
                recipe.options.forEach { option -> OptionButton(option) { controller.perform(option.action.id) } }
                if (ads.forgingBoostLifeId == life.lifeId) Text("锤音清越：下一次必成", color = OldGold)
                else TextButton(onClick = { controller.requestAd(RewardedAdPlacement.FORGING_CHANCE) }) { Text("观看演示：助此炉") }
            }
            // The forged artifacts are listed after the recipe card. An equipped artifact shows a
            // label, and any other shows a button that calls equipArtifact with its id.
            controller.artifacts(life).forEach { artifact ->
                PaperCard("【${artifact.seal}】${artifact.name} · ${artifact.quality}", "${artifact.description}${artifact.effect}", image = R.drawable.baipu_artifact_tide_mirror_v1) {
                    if (artifact.isEquipped) Text("已佩", color = OldGold)
                    else TextButton(onClick = { controller.equipArtifact(artifact.id) }) { Text("佩上${artifact.name}") }
                }
            }
        }
    }
}
