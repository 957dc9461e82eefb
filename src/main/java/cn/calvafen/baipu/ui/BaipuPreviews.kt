/*
 * Renders the whole app in three preview states: birth, mid-journey and a finished life.
 * JourneyPreview and SettlementPreview each build a GameSession from a GameContent birth slip, a
 * BirthDraft and ActionFeedback, while BirthPreview passes no session. All three hand their
 * session and a fixed seed to PreviewApp. PreviewApp wraps a GameController backed by
 * PreviewPersistence in BaipuTheme.
 */
package cn.calvafen.baipu.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import cn.calvafen.baipu.ActionFeedback
import cn.calvafen.baipu.BirthDraft
import cn.calvafen.baipu.GameController
import cn.calvafen.baipu.GameSession
import cn.calvafen.baipu.GameContent
import cn.calvafen.baipu.core.EndingReason
import cn.calvafen.baipu.core.GameDay
import cn.calvafen.baipu.core.LifeStatus
import cn.calvafen.baipu.core.RandomState

@Preview
@Composable
private fun BirthPreview() {
    // No session is supplied, so only the fixed seed 42 reaches the controller.
    PreviewApp(initial = null, seed = 42L)
}

@Preview
@Composable
private fun JourneyPreview() {
    // first() throws if birthSlips is empty.
    val slip = GameContent.birthSlips.first()
    // The fresh life is copied with overrides to show a mid-journey state, day 126 and turn 7.
    val life = slip.beginLife(
        lifeId = "preview-life",
        seed = 9L,
        lifespanDays = 1080,
    ).copy(
        day = GameDay(126),
        health = 76,
        cultivation = 54,
        insight = 17,
        copper = 22,
        turns = 7,
    )
    // take(3) yields fewer than three candidate ids if fewer slips exist.
    val draft = BirthDraft(
        random = RandomState(88),
        candidateIds = GameContent.birthSlips.take(3).map { it.id },
        freeRefreshesRemaining = 2,
    )
    // selectedBirthId is the slip the life began from, so the selection and the life agree.
    PreviewApp(
        initial = GameSession(
            characterName = "阿蒲",
            birthDraft = draft,
            selectedBirthId = slip.id,
            life = life,
            feedback = ActionFeedback(
                title = "泽底传来一声闷钟",
                body = "声音隔着厚重水层传来，低得像落在骨头里。岸边人却都说什么也没听见。",
                changes = listOf("时间 +14日", "见识 +10", "气血 -6"),
                isMajor = true,
            ),
        ),
        seed = 9L,
    )
}

@Preview
@Composable
private fun SettlementPreview() {
    // Indexing [1] needs at least two birth slips.
    val slip = GameContent.birthSlips[1]
    val life = slip.beginLife(
        lifeId = "preview-ended",
        seed = 11L,
        lifespanDays = 1080,
    ).copy(
        day = GameDay(282),
        cultivation = 112,
        insight = 34,
        flags = setOf("origin:${slip.id}", "achievement:初闻泽底钟声", "achievement:识得白蒲药草"),
        status = LifeStatus.Ended(EndingReason.FORMAL_ENDING, GameDay(282)),
        turns = 18,
    )
    // freeRefreshesRemaining is omitted, so BirthDraft's default applies.
    val draft = BirthDraft(
        random = RandomState(99),
        candidateIds = GameContent.birthSlips.take(3).map { it.id },
    )
    PreviewApp(
        initial = GameSession(
            characterName = "闻川",
            birthDraft = draft,
            selectedBirthId = slip.id,
            life = life,
            feedback = ActionFeedback(
                title = "第十二声后，水泽归寂",
                body = "十二声钟响尽，祠门外的水停在门槛前。待你再推门时，白蒲县已有炊烟升起。",
                changes = listOf("时间 +12日", "气血 -12", "修为 +10", "见识 +8"),
                isMajor = true,
            ),
        ),
        seed = 11L,
    )
}

@Composable
private fun PreviewApp(initial: GameSession?, seed: Long) {
    // Keyed on initial and seed, the controller is rebuilt only when either changes.
    val controller = remember(initial, seed) {
        // seedProvider returns the same preview seed on every call.
        GameController(
            persistence = PreviewPersistence(initial),
            seedProvider = { seed },
        )
    }
    // BaipuApp renders inside BaipuTheme.
    BaipuTheme {
        BaipuApp(controller = controller)
    }
}
