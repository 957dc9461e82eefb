/*
 * Frames an ongoing life and draws its journey, journal and settlement screens. LifeScreen draws
 * the header stats and the LifeTab bar, then hands off to the screen for the chosen tab. Unlike
 * the inner sections, the LifeTab choice is not saved here: the caller owns it and passes it in
 * with onTab. RealmCard shows realm progress and the next breakthrough, and SettlementScreen takes
 * over once the life has ended.
 */
package cn.calvafen.baipu.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import cn.calvafen.baipu.GameController
import cn.calvafen.baipu.LifeTab
import cn.calvafen.baipu.GameContent
import cn.calvafen.baipu.RewardedAdPlacement
import cn.calvafen.baipu.core.LifeState

/** The life's LifeTab screens, while the life goes on. */
@Composable
internal fun LifeScreen(controller: GameController, life: LifeState, tab: LifeTab, onTab: (LifeTab) -> Unit) {
    // The header is drawn above the tab bar, so every tab shows the realm and current stats.
    PaperCard(
        "${controller.session.characterName} · ${GameContent.realmNames[controller.reachedRealms(life)]}",
        "寿 ${life.ageDays}/${life.lifespanDays}日 · 气血 ${life.health}/${life.maxHealth} · 修为 ${life.cultivation} · 见识 ${life.insight} · 铜钱 ${life.copper}",
    )
    // The tab and its change callback are supplied by the caller, and the labels come from
    // lifeTabLabel.
    BaipuTabs(LifeTab.entries, tab, ::lifeTabLabel, onTab)
    when (tab) {
        LifeTab.JOURNEY -> JourneyScreen(controller, life)
        LifeTab.STORIES -> StoriesScreen(controller, life)
        LifeTab.CHARACTER -> CharacterScreen(controller, life)
        LifeTab.BAG -> BagScreen(controller, life)
        LifeTab.JOURNAL -> JournalScreen(controller, life)
    }
}

/**
 * The when has no else branch, so adding a LifeTab entry will not compile until it is given a
 * label here.
 */
internal fun lifeTabLabel(tab: LifeTab): String = when (tab) {
    LifeTab.JOURNEY -> "行旅"
    LifeTab.STORIES -> "异闻"
    LifeTab.CHARACTER -> "人物"
    LifeTab.BAG -> "行囊"
    LifeTab.JOURNAL -> "手记"
}

@Composable
private fun JourneyScreen(controller: GameController, life: LifeState) {
    var section by rememberSaveable { mutableStateOf(JourneySection.ACTIONS) }
    BaipuTabs(JourneySection.entries, section, { it.label }) { section = it }
    when (section) {
        JourneySection.ACTIONS -> {
            // Cards are drawn in a fixed order: the late-life card first, which draws nothing
            // unless lateLife returns one, then realm, travel and daily actions.
            LateLifeCard(controller, life)
            RealmCard(controller, life)
            TravelScreen(controller, life)
            PaperCard("日常") {
                OptionButton(GameContent.cultivate) { controller.perform(GameContent.cultivate.action.id) }
                GameContent.livelihoods.forEach { work ->
                    Text("${work.label} · ${work.progressLabel} · ${work.workNote}")
                    OptionButton(work.action) { controller.perform(work.action.action.id) }
                }
                GameContent.recuperations.forEach { rest ->
                    Text("${rest.label} · ${rest.paceLabel} · ${rest.restNote}")
                    OptionButton(rest.action) { controller.perform(rest.action.action.id) }
                }
            }
            PaperCard("往来") {
                GameContent.socialRoutes.forEach { route ->
                    Text("${route.label} · ${route.paceLabel} · ${route.routeNote}")
                    OptionButton(route.action) { controller.perform(route.action.action.id) }
                }
            }
        }
        JourneySection.ASPIRATION -> AspirationList(controller, life)
        JourneySection.NOTICES -> NoticeList(controller, life)
    }
}

@Composable
internal fun RealmCard(controller: GameController, life: LifeState) {
    // progressFraction can be null, and then the progress bar is left out.
    val realm = controller.realmProgress(life)
    PaperCard("【${realm.seal}】${realm.currentRealm}", "${realm.progressLabel} · 下一境：${realm.nextStage}。${realm.guidance}") {
        realm.progressFraction?.let { LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth()) }
    }
    // The breakthrough card appears only when nextBreakthrough returns one.
    controller.nextBreakthrough(life)?.let { breakthrough ->
        PaperCard("${breakthrough.eyebrow} · ${breakthrough.title}", breakthrough.body) {
            breakthrough.options.forEach { option -> OptionButton(option) { controller.perform(option.action.id) } }
            val ads = controller.session.rewardedAdState
            // The boost label needs both the life id and the breakthrough id to match. A boost
            // taken for one breakthrough therefore shows the ad button again once a different
            // breakthrough comes up.
            if (ads.breakthroughBoostLifeId == life.lifeId && ads.breakthroughBoostId == breakthrough.id) {
                Text("已得关前一助：下一次必成", color = OldGold)
            } else {
                TextButton(onClick = { controller.requestAd(RewardedAdPlacement.BREAKTHROUGH_CHANCE) }) { Text("观看演示：助此关") }
            }
        }
    }
}

@Composable
private fun JournalScreen(controller: GameController, life: LifeState) {
    var section by rememberSaveable { mutableStateOf(JournalSection.RECORDS) }
    BaipuTabs(JournalSection.entries, section, { it.label }) { section = it }
    when (section) {
        // The body is null when there is history and a placeholder when there is none; the records
        // are drawn as children.
        JournalSection.RECORDS -> PaperCard("行迹", if (life.history.isEmpty()) "尚无行迹。" else null) {
            // asReversed gives a reversed view with no copy, so the newest record is listed first.
            life.history.asReversed().forEach { record ->
                val date = record.endedAt.toCalendarDate()
                Text("第${date.year}年第${date.dayOfYear}日 · ${record.summary}")
            }
        }
        JournalSection.ASPIRATION -> AspirationList(controller, life)
        JournalSection.GUIDE -> GuideList()
    }
}

/** The settlement once the life has ended: claim marks, pick a legacy, read the chronicle. */
@Composable
internal fun SettlementScreen(controller: GameController, life: LifeState) {
    var section by rememberSaveable { mutableStateOf(SettlementSection.MARKS) }
    // The claim status is read from the ledger and used both by the marks section and by the
    // return button below.
    val claimed = life.lifeId in controller.session.ledger.claimedLifeIds
    BaipuTabs(SettlementSection.entries, section, { it.label }) { section = it }
    when (section) {
        SettlementSection.MARKS -> {
            val settlement = controller.settlement(life)
            PaperCard("此生题记 ${settlement.totalPoints} 枚") {
                settlement.entries.forEach { Text("${it.label} +${it.points}") }
                // After the life is claimed, a label replaces the claim button, so the button
                // cannot be pressed again.
                if (claimed) Text("已归卷", color = OldGold) else Button(onClick = controller::claimSettlement) { Text("归卷领题记") }
            }
        }
        SettlementSection.LEGACY -> GameContent.legacies.forEach { legacy ->
            val chosen = legacy.id == controller.session.pendingLegacyId
            PaperCard("【${legacy.seal}】${legacy.name}${if (chosen) "（已留）" else ""}", "${legacy.source}。${legacy.verse}${legacy.effect}") {
                // Every legacy offers its button, including the one already chosen.
                TextButton(onClick = { controller.chooseLegacy(legacy.id) }) { Text("留下${legacy.name}") }
            }
        }
        // The chronicle is found by this life's id. Before the claim there is none, and the
        // placeholder says so.
        SettlementSection.CHRONICLE -> controller.session.chronicles.lastOrNull { it.lifeId == life.lifeId }?.let { ChronicleLife(it) }
            ?: PaperCard("小传未成", "归卷之后，小传方成。")
    }
    // The return button sits outside the when, so it shows in every section, and it is enabled
    // only after the claim.
    Row { Button(onClick = controller::returnHome, enabled = claimed) { Text("归家，再入轮回") } }
}
