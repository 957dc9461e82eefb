/*
 * Keeps a fixed list of aspirations, each paired with its goal conditions, and reads choice,
 * progress and fulfilment from flags on the LifeState. Choosing adds an "aspiration:" flag, and
 * progress counts the goal conditions that are met. Completion applies the rewards and adds the
 * achievement and "aspiration-done:" flags, which blocks a second reward.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.AddFlag
import cn.calvafen.baipu.core.ChangeCopper
import cn.calvafen.baipu.core.ChangeCultivation
import cn.calvafen.baipu.core.ChangeInsight
import cn.calvafen.baipu.core.Condition
import cn.calvafen.baipu.core.Effect
import cn.calvafen.baipu.core.HasFlag
import cn.calvafen.baipu.core.LifeState

/**
 * Shown text plus the effects applied on completion; its goal conditions sit beside it as the
 * second half of each Pair.
 */
private data class LifeAspirationDefinition(
    val id: String,
    val tabLabel: String,
    val name: String,
    val seal: String,
    val verse: String,
    val goal: String,
    val reward: String,
    val completionVerse: String,
    val achievement: String,
    val rewardEffects: List<Effect>,
)

/** The aspirations and their goals; one may be chosen a life. */
private val aspirations = listOf(
    LifeAspirationDefinition(
        "seek-qi", "问道", "一窥大道", "道", "此生只求引一口灵气入体。", "踏入引气", "见识 +10",
        "一口灵气入体，天地从此不同。", "问道得气", listOf(ChangeInsight(10)),
    ) to listOf<Condition>(HasFlag("realm:qi-entry")),
    LifeAspirationDefinition(
        "far-road", "远游", "行至青埂", "游", "想去书里写过的青埂看一看。", "走完青埂之行", "修为 +10",
        "青埂的风吹过，你终于走到了书页之外。", "行至青埂", listOf(ChangeCultivation(10)),
    ) to listOf<Condition>(HasFlag("journey:qinggeng:2")),
    LifeAspirationDefinition(
        "old-friends", "结交", "广结故人", "友", "一生所求，不过几位能说话的人。", "结识四位故人", "铜钱 +30",
        "四方故人，皆记得你的名字。", "故人满座", listOf(ChangeCopper(30)),
    ) to GameContent.people.map { (id, name, _) -> HasFlag("met:$id", "尚未结识$name") },
)

/**
 * Looks up the first entry in list order whose "aspiration:" flag is set, or null if none is.
 */
private fun chosenAspiration(life: LifeState) = aspirations.firstOrNull { "aspiration:${it.first.id}" in life.flags }

internal fun lifeAspirations(life: LifeState): List<LifeAspirationPresentation> = aspirations.map { (definition, goal) ->
    val met = goal.count { it.isMet(life) }
    LifeAspirationPresentation(
        definition.id, definition.tabLabel, definition.name, definition.seal, definition.verse, definition.goal,
        definition.reward, definition.completionVerse, "$met/${goal.size}", met.toFloat() / goal.size,
        isSelected = "aspiration:${definition.id}" in life.flags, isFulfilled = "aspiration-done:${definition.id}" in life.flags,
    )
}

/** One aspiration a life: a second choice leaves the life as it is. */
internal fun chooseAspiration(life: LifeState, id: String): LifeState =
    if (chosenAspiration(life) != null || aspirations.none { it.first.id == id }) life else AddFlag("aspiration:$id").apply(life)

/** Once the chosen goal is met, the reward effects and the achievement apply once. */
internal fun completeAspiration(life: LifeState): LifeAspirationCompletion? {
    // Returns null when no aspiration has been chosen.
    val (definition, goal) = chosenAspiration(life) ?: return null
    // Also returns null if the reward was already given or any goal condition is unmet.
    if ("aspiration-done:${definition.id}" in life.flags || !goal.all { it.isMet(life) }) return null
    // Each effect is applied to the state returned by the one before, with rewards first and the
    // done flag last.
    val rewarded = (definition.rewardEffects + AddFlag("achievement:${definition.achievement}") + AddFlag("aspiration-done:${definition.id}"))
        .fold(life) { state, effect -> effect.apply(state) }
    // The presentation is rebuilt from the rewarded state, so it already shows the aspiration as
    // fulfilled.
    return LifeAspirationCompletion(rewarded, lifeAspirations(rewarded).first { it.id == definition.id })
}

/** The chosen aspiration's name and whether it was fulfilled, for the chronicle. */
internal fun aspirationRecord(life: LifeState): Pair<String?, Boolean> =
    chosenAspiration(life)?.first.let { it?.name to (it != null && "aspiration-done:${it.id}" in life.flags) }
