/*
 * Draws the destiny screen and the chronicle screen from the session's ledger and its list of past
 * lives. The destiny side spends and shows marks on nodes and stats, and it picks the calamity and
 * legacy for the next life. The chronicle side shows the current or last life, an archive with a
 * selectable entry, and totals across all lives. careerPeople is a plain function that merges the
 * people met in each chronicle entry.
 */
package cn.calvafen.baipu.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import cn.calvafen.baipu.DestinyBranch
import cn.calvafen.baipu.GameController
import cn.calvafen.baipu.LifeChronicleEntry
import cn.calvafen.baipu.GameContent

/** HomeSection.DESTINY: the wheel, the stats, the echo carried forward and the calamity. */
@Composable
internal fun DestinyScreen(controller: GameController) {
    val session = controller.session
    var section by rememberSaveable { mutableStateOf(DestinySection.WHEEL) }
    // The marks header sits above the tabs, so every destiny section shows it.
    PaperCard("题记 ${session.ledger.availableMarks} 枚", "累计 ${session.ledger.cumulativeMarks} 枚，历 ${session.ledger.claimedLifeIds.size} 世。")
    BaipuTabs(DestinySection.entries, section, { it.label }) { section = it }
    when (section) {
        DestinySection.WHEEL -> DestinyBranch.entries.forEach { branch ->
            PaperCard("【${branch.seal}】${branch.label}", branch.verse) {
                // Destiny nodes are pairs; only the node in first is used, filtered by branch, and
                // the second value is ignored.
                GameContent.destinyNodes.filter { it.first.branch == branch }.forEach { (node, _) ->
                    val open = node.id in session.ledger.unlockedDestinyNodes
                    Text("${node.name}：${node.effect}（${node.verse}）")
                    // Unlocked nodes show a label, and any other node shows an unlock button with
                    // its cost. Whether the player can pay is not checked here.
                    if (open) Text("已开", color = OldGold) else TextButton(onClick = { controller.unlockNode(node.id) }) { Text("开启${node.name}（${node.cost}）") }
                }
            }
        }
        DestinySection.STATS -> controller.destinyStats().forEach { stat ->
            PaperCard("【${stat.seal}】${stat.label} ${stat.rank}/${stat.maxRank}", "${stat.verse}主${stat.role}；${stat.openingEffect}") {
                stat.nextCost?.let { cost -> TextButton(onClick = { controller.raiseStat(stat.id) }) { Text("精进${stat.label}（${cost}）") } }
            }
        }
        // The echo card shows the legacy whose id matches pendingLegacyId. With no match, or a
        // null id, the placeholder card is shown instead.
        DestinySection.ECHO -> GameContent.legacies.firstOrNull { it.id == session.pendingLegacyId }
            ?.let { PaperCard("余响：${it.name}", "${it.source}。${it.effect}") }
            ?: PaperCard("余响", "尚无遗痕留给下一世。")
        DestinySection.CALAMITY -> {
            // Choosing a calamity is open only between lives, once at least one life has been
            // claimed. For example, before the first settlement claimedLifeIds is empty, so the
            // section stays closed.
            val open = session.life == null && session.ledger.claimedLifeIds.isNotEmpty()
            if (!open) PaperCard("劫数", "须在两世之间、已归卷一世之后择劫。")
            // Calamities are triples, and only the first value is used. The cards are shown even
            // while closed, just without the choose button.
            GameContent.calamities.forEach { (calamity, _, _) ->
                val chosen = calamity.id == session.pendingCalamityId
                PaperCard("【${calamity.seal}】${calamity.name}${if (chosen) "（已择）" else ""}", "${calamity.verse}${calamity.burden}；${calamity.counterweight}。证：${calamity.proof}") {
                    if (open) TextButton(onClick = { controller.chooseCalamity(calamity.id) }) { Text("应劫：${calamity.name}") }
                }
            }
        }
    }
}

/** HomeSection.CHRONICLE: this or the last life, the archive of lives, and the index across them. */
@Composable
internal fun ChronicleScreen(controller: GameController) {
    val session = controller.session
    var shelf by rememberSaveable { mutableStateOf(ChronicleShelf.CURRENT) }
    // selected holds the lifeId of the archive entry being viewed, and null means no detail is
    // shown.
    var selected by rememberSaveable { mutableStateOf<String?>(null) }
    BaipuTabs(ChronicleShelf.entries, shelf, { it.label }) { shelf = it }
    when (shelf) {
        // The shelf shows an ongoing life first. Failing that it shows the most recent chronicle,
        // and failing that a placeholder. realmNames is indexed by the count from reachedRealms.
        ChronicleShelf.CURRENT -> session.life?.takeIf { it.isOngoing }?.let { life ->
            PaperCard("${session.characterName}，今世第${life.ageDays}日", "已行 ${life.turns} 事，境界${GameContent.realmNames[controller.reachedRealms(life)]}。")
        } ?: session.chronicles.lastOrNull()?.let { ChronicleLife(it) } ?: PaperCard("小传", "尚无一世可记。")
        ChronicleShelf.ARCHIVE -> {
            session.chronicles.forEach { entry ->
                TextButton(onClick = { selected = entry.lifeId }) { Text("第${entry.lifeNumber}世 · ${entry.characterName} · ${entry.birthTitle}") }
            }
            // The detail tab state is created inside this block, so it exists only while some
            // entry is selected.
            session.chronicles.firstOrNull { it.lifeId == selected }?.let { entry ->
                var detail by rememberSaveable { mutableStateOf(ChronicleDetail.LIFE) }
                BaipuTabs(ChronicleDetail.entries, detail, { it.label }) { detail = it }
                when (detail) {
                    ChronicleDetail.LIFE -> ChronicleLife(entry)
                    ChronicleDetail.ACHIEVEMENTS -> PaperCard("题记", entry.achievements.joinToString("、").ifEmpty { "无" })
                    // The people are joined one per line, with a placeholder when the list is
                    // empty.
                    ChronicleDetail.PEOPLE -> PaperCard("故人", entry.people.joinToString("\n") { "${it.name}（${it.stage}）：${it.memory}" }.ifEmpty { "无" })
                }
            }
        }
        ChronicleShelf.INDEX -> {
            var detail by rememberSaveable { mutableStateOf(CareerDetail.OVERVIEW) }
            BaipuTabs(CareerDetail.entries, detail, { it.label }) { detail = it }
            when (detail) {
                CareerDetail.OVERVIEW -> PaperCard(
                    "历 ${session.chronicles.size} 世",
                    "共得题记 ${session.chronicles.sumOf { it.marksEarned }} 枚；" +
                        session.chronicles.joinToString("；") { "第${it.lifeNumber}世${it.realm}" },
                )
                // Achievements are merged across lives, and distinct keeps each one once, in
                // first-seen order.
                CareerDetail.ACHIEVEMENTS -> PaperCard("题记", session.chronicles.flatMap { it.achievements }.distinct().joinToString("、").ifEmpty { "无" })
                CareerDetail.PEOPLE -> careerPeople(session.chronicles).forEach { person ->
                    PaperCard(person.name, "${person.stage}：${person.memory}（${person.lifeCount}世相逢，末见于第${person.latestLifeNumber}世）")
                }
            }
        }
    }
}

/** People across lives, each with the stage and memory of the latest life that met them. */
internal fun careerPeople(chronicles: List<LifeChronicleEntry>): List<CareerPersonRecord> =
    chronicles.flatMap { entry -> entry.people.map { it to entry.lifeNumber } }
        .groupBy { it.first.name }
        .map { (name, meetings) ->
            val (latest, lifeNumber) = meetings.maxBy { it.second }
            // Groups people by name only, so same-named people from different lives merge into one
            // record. lifeCount counts every listing, including repeats within one life. maxBy
            // picks the highest lifeNumber for stage and memory, taking the first on ties. For
            // example, a person listed in lives 1 and 3 gives lifeCount 2 and latest life 3.
            // Records come out in order of first appearance.
            CareerPersonRecord(name, latest.stage, latest.memory, meetings.size, lifeNumber)
        }

@Composable
internal fun ChronicleLife(entry: LifeChronicleEntry) {
    PaperCard(
        "第${entry.lifeNumber}世 · ${entry.characterName}（${entry.gender.label}·${entry.appearance.label}）",
        "${entry.birthTitle}，终于${entry.realm}，历${entry.turns}事，第${entry.endedAtDay}日合卷。得题记 ${entry.marksEarned} 枚。${entry.closingLine}",
    ) {
        // The legacy line and the calamity line each appear only when the entry recorded one.
        entry.carriedLegacyName?.let { Text("承前世遗痕：$it") }
        entry.calamityName?.let { Text("应劫：$it") }
    }
}
