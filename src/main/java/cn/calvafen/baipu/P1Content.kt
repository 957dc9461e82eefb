package cn.calvafen.baipu

import cn.calvafen.baipu.core.BirthCatalog
import cn.calvafen.baipu.core.BirthRarity
import cn.calvafen.baipu.core.BirthSlip
import cn.calvafen.baipu.core.LifeState
import cn.calvafen.baipu.core.StatDelta

/**
 * The game's content as Kotlin data: birth slips, actions with their texts, events with their
 * bodies and one list per display type.
 */
internal object P1Content {
    val birthSlips = listOf(
        BirthSlip(
            id = "reed-child", title = "芦边稚子", origin = "生在白蒲县外的芦苇荡边。",
            talent = "水性天成，气血绵长。", omen = "落地那夜，芦花逆风而起。",
            statDelta = StatDelta(physique = 4), maxHealthDelta = 10,
        ),
        BirthSlip(
            id = "clerk-heir", title = "县衙书吏之后", origin = "家中三代在县衙抄写文书。",
            talent = "过目成诵，心思缜密。", omen = "周岁抓周，抓起一支秃笔。",
            statDelta = StatDelta(understanding = 4), startingInsight = 8,
        ),
        BirthSlip(
            id = "herb-seller", title = "药铺学徒", origin = "自幼在城南药铺帮工。",
            talent = "识得百草，略通调养。", omen = "药柜深处常有一缕异香。",
            statDelta = StatDelta(spirit = 3), startingCopper = 30,
        ),
        BirthSlip(
            id = "ferry-daughter", title = "渡口船家", origin = "随父母在白蒲渡撑船为生。",
            talent = "心定手稳，遇事不慌。", omen = "出生时渡口的水忽然停了一息。",
            statDelta = StatDelta(mind = 4),
        ),
        BirthSlip(
            id = "star-fallen", title = "星坠之子", origin = "生于星陨之夜的荒祠。",
            talent = "灵根清透，引气极快。", omen = "满天星斗都朝祠顶落下。",
            statDelta = StatDelta(root = 6), startingCultivation = 10, rarity = BirthRarity.UNUSUAL,
            hiddenFlags = setOf("omen:fallen-star"),
        ),
    )

    val birthCatalog = BirthCatalog(birthSlips)

    /** Builds every catalog, so content that breaks one fails here at start. */
    fun requireValidContent() {
        check(birthCatalog.size == birthSlips.size)
    }

    /** True essence for a fight, from cultivation; within CombatState's 0..20. */
    fun combatTrueEssence(life: LifeState): Int = (life.cultivation / 10).coerceIn(0, 20)

    /** Mind for a fight, from the mind stat; within CombatState's 0..20. */
    fun combatMind(life: LifeState): Int = (life.stats.mind / 2).coerceIn(0, 20)
}
