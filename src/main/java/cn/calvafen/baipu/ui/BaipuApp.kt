/*
 * Builds the root screen from the controller's session, which is read again on every
 * recomposition, while the chosen home section and life tab are kept in saveable local state. The
 * overview section picks its screen from session.life: a missing life shows the birth screen, an
 * ongoing one the life screen and a finished one the settlement. Feedback, fight, ad and tutorial
 * layers appear only while their session values are non-null, and each button sends its action
 * back to the controller. The simulated ad waits a fixed delay before its claim button shows.
 */
package cn.calvafen.baipu.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.calvafen.baipu.ActionFeedback
import cn.calvafen.baipu.CharacterAppearance
import cn.calvafen.baipu.CharacterGender
import cn.calvafen.baipu.GameController
import cn.calvafen.baipu.LifeTab
import cn.calvafen.baipu.R
import cn.calvafen.baipu.RewardedAdPlacement
import cn.calvafen.baipu.RewardedAdRequest
import cn.calvafen.baipu.tutorialTab
import kotlinx.coroutines.delay

/**
 * The top level is HomeSection; OVERVIEW shows the birth, the life or the settlement. The
 * simulated ad covers the screen while a request is pending.
 */
@Composable
internal fun BaipuApp(controller: GameController) {
    val session = controller.session
    // Both tab choices use rememberSaveable, so they survive configuration changes; all game state
    // stays in the controller.
    var home by rememberSaveable { mutableStateOf(HomeSection.OVERVIEW) }
    var lifeTab by rememberSaveable { mutableStateOf(LifeTab.JOURNEY) }
    Box(Modifier.fillMaxSize().background(Paper).safeDrawingPadding()) {
        Column {
            BaipuTabs(HomeSection.entries, home, { it.label }) { home = it }
            Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp)) {
                // The feedback card sits above whichever section is open, for as long as
                // session.feedback is non-null.
                session.feedback?.let { FeedbackCard(it) }
                when (home) {
                    HomeSection.OVERVIEW -> {
                        val life = session.life
                        // A null life means none has begun yet; a life that is not ongoing has
                        // ended and goes to settlement.
                        when {
                            life == null -> BirthScreen(controller)
                            // lifeTab is held here rather than inside LifeScreen so that closing a
                            // tutorial can switch it.
                            life.isOngoing -> LifeScreen(controller, life, lifeTab) { lifeTab = it }
                            else -> SettlementScreen(controller, life)
                        }
                    }
                    HomeSection.DESTINY -> DestinyScreen(controller)
                    HomeSection.CHRONICLE -> ChronicleScreen(controller)
                }
            }
        }
        // Box children draw in order, so these layers cover the column; a fight only shows when
        // both activeCombat and life are non-null.
        session.activeCombat?.let { combat -> session.life?.let { CombatOverlay(controller, combat, it) } }
        // The ad is drawn after the fight layer and covers it; the tutorial, drawn last, covers
        // both.
        session.rewardedAdState.pendingRequest?.let { SimulatedAd(it, controller) }
        session.activeTutorialId?.let { id ->
            TutorialOverlay(id) {
                // When tutorialTab gives null, lifeTab stays unchanged; home is forced to OVERVIEW
                // so the chosen tab is visible once the tutorial is gone.
                tutorialTab(id)?.let { lifeTab = it }
                home = HomeSection.OVERVIEW
                controller.dismissTutorial()
            }
        }
    }
}

@Composable
internal fun FeedbackCard(feedback: ActionFeedback) {
    PaperCard(feedback.title, feedback.body) {
        if (feedback.isError) Text("未能成行", color = Cinnabar, style = MaterialTheme.typography.labelMedium)
        // Every change line uses OldGold when the feedback is major and MutedInk otherwise; the
        // error label, if any, comes first.
        feedback.changes.forEach { Text(it, color = if (feedback.isMajor) OldGold else MutedInk) }
    }
}

@Composable
private fun BirthScreen(controller: GameController) {
    val session = controller.session
    // The name/form choice belongs to this screen only and resets to NAME when the birth screen
    // leaves composition.
    var section by rememberSaveable { mutableStateOf(BirthIdentitySection.NAME) }
    PaperCard("白蒲问世", "写下名姓，抽一枚命签，开始这一生。", image = R.drawable.baipu_title_hero_v1)
    BaipuTabs(BirthIdentitySection.entries, section, { it.label }) { section = it }
    when (section) {
        // Each keystroke goes to controller.rename, and the field reads its value back from the
        // session, so the session is the only copy of the name.
        BirthIdentitySection.NAME -> OutlinedTextField(
            value = session.characterName,
            onValueChange = controller::rename,
            label = { Text("名姓") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        BirthIdentitySection.FORM -> {
            ChoiceRow(CharacterGender.entries, session.gender, { it.label }, controller::chooseGender)
            ChoiceRow(CharacterAppearance.entries, session.appearance, { it.label }, controller::chooseAppearance)
            Text(session.appearance.description, style = MaterialTheme.typography.bodyMedium)
        }
    }
    // Every candidate gets its own card, and the one whose id matches selectedBirthId gets a
    // suffix on its title; the body joins origin, talent and omen with no separator.
    controller.birthCandidates().forEach { slip ->
        val selected = slip.id == session.selectedBirthId
        PaperCard(if (selected) "${slip.title}（已择）" else slip.title, "${slip.origin}${slip.talent}${slip.omen}") {
            TextButton(onClick = { controller.selectBirth(slip.id) }) { Text("择此签：${slip.title}") }
        }
    }
    val draft = session.birthDraft
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Free refreshes come first; the ad option only appears once they are used up and
        // canRefreshByAd is true, and if neither holds there is no refresh button. With 2 free
        // refreshes left the label shows 2.
        if (draft.freeRefreshesRemaining > 0) {
            TextButton(onClick = controller::refreshBirths) { Text("再抽（余${draft.freeRefreshesRemaining}次）") }
        } else if (controller.canRefreshByAd) {
            TextButton(onClick = { controller.requestAd(RewardedAdPlacement.BIRTH_REFRESH) }) { Text("观看演示再抽") }
        }
        // The begin button shows whatever the selection, so any check that a slip is chosen must
        // happen in beginLife.
        Button(onClick = controller::beginLife) { Text("入世") }
    }
}

@Composable
internal fun <T> ChoiceRow(entries: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    // Chips are marked selected by equality, so T needs a meaningful equals, as enum entries have.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        entries.forEach { entry ->
            FilterChip(selected = entry == selected, onClick = { onSelect(entry) }, label = { Text(label(entry)) })
        }
    }
}

/**
 * Maps each placement to its title, body and claim label; since the when is an expression over the
 * enum, a new placement will not compile until it has a branch here.
 */
private fun adCopy(placement: RewardedAdPlacement): RewardedAdCopy = when (placement) {
    RewardedAdPlacement.BIRTH_REFRESH -> RewardedAdCopy("再问一签", "演示结束后，可再抽三枚命签。", "领取：再抽")
    RewardedAdPlacement.ALCHEMY_CHANCE -> RewardedAdCopy("炉火正旺", "演示结束后，下一炉丹药必成。", "领取：丹成")
    RewardedAdPlacement.FORGING_CHANCE -> RewardedAdCopy("锤音清越", "演示结束后，下一次炼器必成。", "领取：器成")
    RewardedAdPlacement.INVENTORY_CAPACITY -> RewardedAdCopy("行囊加缝", "演示结束后，本世行囊多出两格。", "领取：扩囊")
    RewardedAdPlacement.BREAKTHROUGH_CHANCE -> RewardedAdCopy("关前一助", "演示结束后，下一次此关突破必成。", "领取：助关")
    RewardedAdPlacement.TRAVEL_CAPACITY -> RewardedAdCopy("远行添囊", "演示结束后，此番远行行囊暂增两格。", "领取：添囊")
}

/** The app's own simulated rewarded ad: PLAYING for a moment, then READY to claim. */
@Composable
private fun SimulatedAd(request: RewardedAdRequest, controller: GameController) {
    // Keyed by request.id, so a new request starts again at PLAYING, while recompositions of the
    // same request keep its stage.
    var stage by remember(request.id) { mutableStateOf(SimulatedAdStage.PLAYING) }
    // The delay restarts for each new request id and is cancelled if the overlay leaves
    // composition before it ends.
    LaunchedEffect(request.id) {
        delay(AD_PLAY_MILLIS)
        stage = SimulatedAdStage.READY
    }
    val copy = adCopy(request.placement)
    Overlay {
        PaperCard(copy.title, copy.body) {
            when (stage) {
                SimulatedAdStage.PLAYING -> Text("演示播放中……", color = MutedInk)
                // Claiming is only possible in READY, while giving up works in both stages.
                SimulatedAdStage.READY -> Button(onClick = controller::claimAd) { Text(copy.claim) }
            }
            TextButton(onClick = controller::cancelAd) { Text("放弃") }
        }
    }
}

/**
 * 1 500 ms, so the claim button shows 1.5 seconds after a request appears.
 */
private const val AD_PLAY_MILLIS = 1_500L
