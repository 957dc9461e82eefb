/*
 * Builds the static table of guide entries and the cards that read it, along with the aspiration,
 * notice and late-life cards. guideEntries is used in two ways: GuideList groups it by chapter,
 * and TutorialOverlay looks one entry up by tutorial id. The remaining composables read their
 * lists from GameController and send the player's choices back to it.
 */
package cn.calvafen.baipu.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.calvafen.baipu.FeatureDiscovery
import cn.calvafen.baipu.GameController
import cn.calvafen.baipu.core.LifeState
import cn.calvafen.baipu.lifeAspirations

/**
 * The seal is the first character of the name, so "行囊" gets "行". Each entry carries a list with
 * one rule.
 */
private fun guide(id: String, chapter: GuideChapter, name: String, verse: String, rule: String) =
    GameGuideEntry(id, chapter, name, name.take(1), verse, listOf(rule))

/** One guide entry for each tutorial id. */
internal val guideEntries = listOf(
    guide(FeatureDiscovery.INVENTORY_TUTORIAL, GuideChapter.BEGINNINGS, "行囊", "随身之物，各占一格。", "行囊满时，新得之物落在囊外，空出一格方能收入。"),
    guide(FeatureDiscovery.INVENTORY_EXPANSION_TUTORIAL, GuideChapter.BEGINNINGS, "扩囊", "囊外有物，可再加缝。", "观看演示可扩行囊两格，一世至多两次。"),
    guide(FeatureDiscovery.NPC_RELATIONSHIP_TUTORIAL, GuideChapter.BEGINNINGS, "故人", "人情往来，皆入小传。", "先拜访结识，见识足后可深谈为知交。"),
    guide(FeatureDiscovery.LATE_LIFE_TUTORIAL, GuideChapter.BEGINNINGS, "暮年", "来日无多，当有所择。", "余寿将尽时，可从容合卷，归入结算。"),
    guide(FeatureDiscovery.CALAMITY_TUTORIAL, GuideChapter.BEGINNINGS, "劫数", "应劫而生，证之方解。", "劫数在入世时加身，满足其证即得题记。"),
    guide(FeatureDiscovery.QI_BREAKTHROUGH_TUTORIAL, GuideChapter.CULTIVATION, "引气", "修为满三十，可试破关。", "破关有成有败，演示之助可保下一次必成。"),
    guide(FeatureDiscovery.FOUNDATION_TUTORIAL, GuideChapter.CULTIVATION, "筑基", "引气之后，再筑道基。", "每破一境，寿数大增，结算多得题记。"),
    guide(FeatureDiscovery.GOLDEN_CORE_TUTORIAL, GuideChapter.CULTIVATION, "结丹", "道基既成，可凝金丹。", "结丹之后，丹火与绕丹二术可用。"),
    guide(FeatureDiscovery.PRIMORDIAL_SPIRIT_TUTORIAL, GuideChapter.CULTIVATION, "元神", "金丹化婴，元神出窍。", "元神之后，神游与真我二术可用。"),
    guide(FeatureDiscovery.COMBAT_TECHNIQUE_TUTORIAL, GuideChapter.CULTIVATION, "术法", "术耗真元心神。", "每术一场只用一次，一场至多四术。"),
    guide(FeatureDiscovery.ALCHEMY_TUTORIAL, GuideChapter.CULTIVATION, "丹炉", "药材入炉，成败有数。", "炼丹耗尽药材，成则得丹；演示之助保下一炉必成。"),
    guide(FeatureDiscovery.FORGING_TUTORIAL, GuideChapter.CULTIVATION, "炼器", "铁砂成镜，镜能缚敌。", "炼成潮镜并佩上，战力大增。"),
    guide(FeatureDiscovery.RELIC_STUDY_TUTORIAL, GuideChapter.CULTIVATION, "研习", "遗物之中，自有古法。", "见识足时可研读遗物，增长见识。"),
    guide(FeatureDiscovery.WORLD_STORIES_TUTORIAL, GuideChapter.WORLD, "异闻", "城中总有些说不清的事。", "异闻只在日限之内可赴，风声是尚未开启的异闻。"),
    guide(FeatureDiscovery.COMBAT_TUTORIAL, GuideChapter.WORLD, "斗法", "看清来势，再行应对。", "克制来势得势，相合则相持，否则失势；势满者胜。"),
    guide(FeatureDiscovery.SHORT_COMBAT_TUTORIAL, GuideChapter.WORLD, "遭逢", "路遇强人，或战或避。", "战力胜过对手时，遭逢立时了结。"),
    guide(FeatureDiscovery.BOSS_COMBAT_TUTORIAL, GuideChapter.WORLD, "大敌", "大敌当前，分段而战。", "每段势满方入下一段，任一段失守即败。"),
    guide(FeatureDiscovery.LONG_JOURNEY_TUTORIAL, GuideChapter.WORLD, "远行", "远方有远方的风。", "远行分程而走，演示之助可暂增行囊，行毕收回。"),
    guide(FeatureDiscovery.SANG_LUO_JOURNEY_TUTORIAL, GuideChapter.WORLD, "桑落", "桑落之地，秋声最早。", "往桑落须余寿九十日以上。"),
    guide(FeatureDiscovery.XUANPU_JOURNEY_TUTORIAL, GuideChapter.WORLD, "玄圃", "玄圃在云外。", "往玄圃须余寿九十日以上。"),
)

@Composable
internal fun GuideList() {
    // Chapters are drawn in enum order, and a chapter with no entries still gets an empty card.
    GuideChapter.entries.forEach { chapter ->
        PaperCard(chapter.label) {
            guideEntries.filter { it.chapter == chapter }.forEach { entry ->
                Text("【${entry.seal}】${entry.name}：${entry.verse}${entry.rules.joinToString("")}")
            }
        }
    }
}

/** The tutorial covers the screen until dismissed; dismissing opens its tab. */
@Composable
internal fun TutorialOverlay(tutorialId: String, onDismiss: () -> Unit) {
    // first throws when no entry has this id, so every tutorial id passed in must appear in
    // guideEntries.
    val entry = guideEntries.first { it.id == tutorialId }
    Overlay {
        PaperCard("要诀 · ${entry.name}", entry.verse) {
            entry.rules.forEach { Text(it) }
            // The overlay never closes itself and stays until the caller acts on onDismiss.
            Button(onClick = onDismiss) { Text("知道了") }
        }
    }
}

@Composable
internal fun AspirationList(controller: GameController, life: LifeState) {
    // The list is computed once per composition and reused below, both for the cards and for the
    // check on whether any aspiration is selected.
    val aspirations = lifeAspirations(life)
    aspirations.forEach { aspiration ->
        PaperCard(
            "【${aspiration.seal}】${aspiration.tabLabel} · ${aspiration.name}${if (aspiration.isSelected) "（所愿）" else ""}",
            "${aspiration.verse}目标：${aspiration.goal}；得：${aspiration.reward}",
        ) {
            Text("${aspiration.progressLabel}${if (aspiration.isFulfilled) " · 已遂：${aspiration.completionVerse}" else ""}")
            LinearProgressIndicator(progress = { aspiration.progressFraction }, modifier = Modifier.fillMaxWidth())
            // The choose button appears on every card only while none is selected. Once one
            // aspiration is selected, no card offers it.
            if (aspirations.none { it.isSelected }) TextButton(onClick = { controller.chooseAspiration(aspiration.id) }) { Text("立愿：${aspiration.name}") }
        }
    }
}

@Composable
internal fun NoticeList(controller: GameController, life: LifeState) {
    val notices = controller.notices(life)
    // With no notices, a placeholder card is shown and the loop below draws nothing.
    if (notices.isEmpty()) PaperCard("近况", "一切如常。")
    notices.forEach { (id, line) ->
        val viewed = id in controller.session.viewedNoticeIds
        TextButton(onClick = { controller.viewNotice(id) }) { Text(if (viewed) line else "【新】$line", color = if (viewed) MutedInk else Cinnabar) }
    }
}

@Composable
internal fun LateLifeCard(controller: GameController, life: LifeState) {
    // The function returns without drawing anything when lateLife gives null.
    val late = controller.lateLife(life) ?: return
    PaperCard("${late.stage} · ${late.title}", late.body) {
        late.options.forEach { option -> OptionButton(option) { controller.perform(option.action.id) } }
    }
}
