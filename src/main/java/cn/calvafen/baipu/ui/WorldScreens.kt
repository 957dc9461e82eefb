/*
 * Draws travel, world stories and the active combat from lists and state supplied by
 * GameController. Travel routes and world beats arrive as pairs of content and art, and each
 * choice goes back through perform or a combat call. CombatOverlay reads a CombatState together
 * with its definition, context and intent. It covers the screen and shows error feedback inside
 * itself, where it stays visible.
 */
package cn.calvafen.baipu.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cn.calvafen.baipu.CombatState
import cn.calvafen.baipu.GameController
import cn.calvafen.baipu.GameContent
import cn.calvafen.baipu.RewardedAdPlacement
import cn.calvafen.baipu.core.LifeState

/** JOURNEY's travel: NEARBY routes with their art, LONG journeys staged by flags. */
@Composable
internal fun TravelScreen(controller: GameController, life: LifeState) {
    // The travel mode starts at NEARBY and is saved.
    var mode by rememberSaveable { mutableStateOf(TravelMode.NEARBY) }
    BaipuTabs(TravelMode.entries, mode, { it.label }) { mode = it }
    when (mode) {
        // Each nearby route arrives paired with its art, and the pair is destructured for the card
        // image.
        TravelMode.NEARBY -> controller.nearbyRoutes(life).forEach { (route, art) ->
            PaperCard("【${route.seal}】${route.label} · ${route.progressLabel}", route.trailNote, image = art) {
                LinearProgressIndicator(progress = { route.progressFraction }, modifier = Modifier.fillMaxWidth())
                OptionButton(route.action) { controller.perform(route.action.action.id) }
            }
        }
        TravelMode.LONG -> controller.longJourneys(life).forEach { (journey, art) ->
            PaperCard("【${journey.seal}】${journey.destinationLabel} · ${journey.stageLabel}", "${journey.routeLabel}：${journey.title}。${journey.body}", image = art) {
                LinearProgressIndicator(progress = { journey.progress }, modifier = Modifier.fillMaxWidth())
                journey.options.forEach { option -> OptionButton(option) { controller.perform(option.action.id) } }
                // The travel-capacity ad button appears only while the journey is active and
                // TRAVEL_FLAG is not yet in the life's flags.
                if (journey.isActive && GameContent.TRAVEL_FLAG !in life.flags) {
                    TextButton(onClick = { controller.requestAd(RewardedAdPlacement.TRAVEL_CAPACITY) }) { Text("观看演示：远行添囊") }
                }
            }
        }
    }
}

/** STORIES: world beats open now, encounters, and omens of beats not yet open. */
@Composable
internal fun StoriesScreen(controller: GameController, life: LifeState) {
    var section by rememberSaveable { mutableStateOf(StorySection.CURRENT) }
    BaipuTabs(StorySection.entries, section, { it.label }) { section = it }
    when (section) {
        // Open beats come from worldBeats with open = true. The exclusive deadline is shown as
        // "before day N".
        StorySection.CURRENT -> controller.worldBeats(life, open = true).forEach { (beat, art) ->
            PaperCard("${beat.chapter} · ${beat.title}", "${beat.body}（第${beat.deadlineExclusive}日前）", image = art) {
                beat.options.forEach { option -> OptionButton(option) { controller.perform(option.action.id) } }
            }
        }
        StorySection.ENCOUNTER -> controller.encounters(life).forEach { encounter ->
            PaperCard("${encounter.chapter} · ${encounter.title}", "${encounter.body}来意：${encounter.intent}。你 ${encounter.playerPower} 对 ${encounter.enemyPower}。") {
                encounter.options.forEach { option -> OptionButton(option) { controller.perform(option.action.id) } }
            }
        }
        // Closed beats are shown only as rumors; their art and options are dropped.
        StorySection.OMEN -> controller.worldBeats(life, open = false).forEach { (beat, _) ->
            PaperCard("风声 · ${beat.chapter}", "有人说起「${beat.title}」，时机未到。")
        }
    }
}

/** The active combat covers the screen: phase, round, momentum, both powers, the intent and the choices. */
@Composable
internal fun CombatOverlay(controller: GameController, combat: CombatState, life: LifeState) {
    val definition = controller.combatDefinition(combat)
    // Phases are numbered from 1, so combat.phase 1 reads phases[0]. A phase number outside the
    // list throws.
    val phase = definition.phases[combat.phase - 1]
    val context = controller.combatContext(life, definition)
    val intent = controller.combatIntent(combat)
    var section by rememberSaveable { mutableStateOf(CombatChoiceSection.RESPONSE) }
    Overlay {
        PaperCard(
            "${definition.chapter} · 对阵${definition.opponentName}",
            "【${phase.seal}】${phase.name}（第${combat.phase}段）第${combat.round}/${phase.maxRounds}回。${phase.scene}",
        ) {
            Text("我势 ${combat.playerMomentum} · 敌势 ${combat.enemyMomentum} · 满 ${phase.momentumTarget} 为胜")
            Text("战力 ${context.playerPower} 对 ${context.enemyPower} · 真元 ${combat.trueEssence} · 心神 ${combat.mind}")
            Text("来势：${intent.title}。${intent.body}")
            // The last exchange shows only when its title is set, and a missing body is shown as
            // empty.
            combat.lastExchangeTitle?.let { Text("$it：${combat.lastExchangeBody.orEmpty()}", color = OldGold) }
        }
        // Only error feedback is shown here, so the player sees a rejected move without leaving
        // the overlay.
        controller.session.feedback?.takeIf { it.isError }?.let { FeedbackCard(it) }
        BaipuTabs(CombatChoiceSection.entries, section, { it.label }) { section = it }
        when (section) {
            CombatChoiceSection.RESPONSE -> GameContent.combatMoves.forEach { move ->
                OutlinedButton(onClick = { controller.combatMove(move.move) }, modifier = Modifier.fillMaxWidth()) {
                    Text("【${move.seal}】${move.name}：${move.description}")
                }
            }
            // Only techniques whose required flags are all present are offered, the same rule the
            // technique tab uses. Techniques already used in this combat stay listed but are
            // disabled.
            CombatChoiceSection.TECHNIQUE -> GameContent.techniques.filter { life.flags.containsAll(it.requiredFlags) }.forEach { technique ->
                OutlinedButton(
                    onClick = { controller.useTechnique(technique.id) },
                    enabled = technique.id !in combat.usedTechniqueIds,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("【${technique.seal}】${technique.name}：${technique.effect}（真元${technique.trueEssenceCost} 心神${technique.mindCost}）")
                }
            }
        }
    }
}
