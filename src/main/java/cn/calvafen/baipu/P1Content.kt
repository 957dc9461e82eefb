package cn.calvafen.baipu

import cn.calvafen.baipu.core.ActionKind
import cn.calvafen.baipu.core.AddFlag
import cn.calvafen.baipu.core.BirthCatalog
import cn.calvafen.baipu.core.ChangeCopper
import cn.calvafen.baipu.core.ChangeCultivation
import cn.calvafen.baipu.core.ChangeHealth
import cn.calvafen.baipu.core.ChangeInsight
import cn.calvafen.baipu.core.ChangeLifespan
import cn.calvafen.baipu.core.ChangeStats
import cn.calvafen.baipu.core.Condition
import cn.calvafen.baipu.core.Effect
import cn.calvafen.baipu.core.GameAction
import cn.calvafen.baipu.core.GameCatalog
import cn.calvafen.baipu.core.GameDuration
import cn.calvafen.baipu.core.HasFlag
import cn.calvafen.baipu.core.MinCopper
import cn.calvafen.baipu.core.MinCultivation
import cn.calvafen.baipu.core.MissingFlag
import cn.calvafen.baipu.core.StoryEvent
import cn.calvafen.baipu.core.requireUniqueIds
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

    private fun action(
        id: String, name: String, kind: ActionKind, days: Int, shortName: String, description: String,
        expectedChange: String, risk: String, quietResult: String, requirements: List<Condition> = emptyList(),
        effects: List<Effect> = emptyList(), pool: String? = null, chance: Int = 0,
    ) = ActionPresentation(
        GameAction(id, name, kind, GameDuration(days), requirements, effects, pool, chance),
        shortName, description, expectedChange, risk, quietResult,
    )

    private fun event(
        id: String, title: String, pool: String, body: String, effects: List<Effect> = emptyList(),
        conditions: List<Condition> = emptyList(), isMajor: Boolean = false, weight: Int = 1,
    ) = StoryEvent(id, title, pool, weight, conditions, effects) to EventPresentation(body, isMajor)

    val cultivate = action(
        "cultivate", "吐纳修行", ActionKind.CULTIVATE, 10, "修行", "静坐吐纳，引灵气入体。", "修为 +8", "气血 -2",
        "一旬静坐，气息又深了一分。", effects = listOf(ChangeCultivation(8), ChangeHealth(-2)), pool = "cultivate", chance = 25,
    )

    val livelihoods = listOf(
        LivelihoodPresentation(
            "ferry", "渡口帮工", "渡", "半月一轮", "替船家搬货，挣些铜钱。",
            action(
                "work-ferry", "渡口帮工", ActionKind.WORK, 14, "帮工", "在白蒲渡搬货记账。", "铜钱 +12", "气血 -6",
                "半月辛苦，换来一串铜钱。", effects = listOf(ChangeCopper(12), ChangeHealth(-6)), pool = "work", chance = 30,
            ),
        ),
    )

    val recuperations = listOf(
        RecuperationPresentation(
            "rest", "闭门静养", "养", "七日", "煎一壶药，睡足七日。",
            action("rest", "闭门静养", ActionKind.REST, 7, "静养", "闭门不出，调养气血。", "气血 +20", "无", "七日安眠，气血渐复。", effects = listOf(ChangeHealth(20))),
        ),
    )

    /** The four people the art names: id, name, role. */
    val people = listOf(
        Triple("cen-zhaoyu", "岑照雨", "县学塾师"),
        Triple("jiang-wangjin", "江望津", "渡口船老大"),
        Triple("shen-yanhui", "沈砚回", "游方道人"),
        Triple("zhu-qingluo", "朱青萝", "药铺掌柜"),
    )

    val socialRoutes = people.map { (id, name, role) ->
        SocialRoutePresentation(
            id, "拜访$name", name.take(1), "五日", "${name}，${role}。",
            action(
                "visit-$id", "拜访$name", ActionKind.SOCIALIZE, 5, "拜访", "去见${name}，听些旧事。", "见识 +4", "无",
                "与${name}闲谈半日，各有所得。", effects = listOf(ChangeInsight(4), AddFlag("met:$id")),
            ),
        )
    }

    /** Realm names in order, as SettlementCalculator names them; 凡人 before the first breakthrough. */
    val realmNames = listOf("凡人", "引气", "筑基", "结丹", "元神")

    val breakthroughIds = listOf("qi-entry", "foundation-entry", "golden-core-entry", "primordial-spirit-entry")
    private val breakthroughLifespans = listOf(360, 720, 1_080, 1_440)
    val breakthroughCultivation = listOf(30, 80, 160, 300)

    /** Success adds the `realm:*-entry` flag; the BREAKTHROUGH_CHANCE ad forces that success event. */
    val breakthroughs = breakthroughIds.mapIndexed { index, id ->
        val name = realmNames[index + 1]
        val cultivation = breakthroughCultivation[index]
        val previous = breakthroughIds.getOrNull(index - 1)?.let { listOf(HasFlag("realm:$it", "尚未入${realmNames[index]}")) }.orEmpty()
        BreakthroughPresentation(
            id, "破境", "冲击$name", "修为满${cultivation}，可试破${name}之关；成则寿数大增。",
            listOf(
                action(
                    "breakthrough-$id", "冲击$name", ActionKind.CULTIVATE, 20, "破关", "闭关二十日，冲击${name}。", "成则入$name",
                    "气血 -8", "关隘未破，气血翻涌。", previous + MissingFlag("realm:$id", "已入$name") + MinCultivation(cultivation),
                    listOf(ChangeHealth(-8)), "breakthrough-$id", 50,
                ),
            ),
        )
    }

    fun breakthroughSuccessEventId(breakthroughId: String) = "$breakthroughId-success"

    val events = listOf(
        event("cultivate-insight", "灵光一闪", "cultivate", "吐纳间忽有所悟，旧书里的一句话豁然开朗。", listOf(ChangeInsight(6))),
        event("work-tip", "船客打赏", "work", "一位远客嫌你手脚利落，多给了几文赏钱。", listOf(ChangeCopper(8))),
    ) + breakthroughs.mapIndexed { index, breakthrough ->
        event(
            breakthroughSuccessEventId(breakthrough.id), "破入${realmNames[index + 1]}", "breakthrough-${breakthrough.id}",
            "关隘一松，灵气如潮涌入，你已踏入${realmNames[index + 1]}。",
            listOf(AddFlag("realm:${breakthrough.id}"), ChangeLifespan(breakthroughLifespans[index])), isMajor = true,
        )
    }

    val destinyNodes = listOf(
        DestinyNodePresentation("fate-second-look", DestinyBranch.FATE, "再照来处", "多看一眼命签。", "每世多一次免费再抽，异签之机 +10%", 3) to
            DestinyOpeningBonuses(),
        DestinyNodePresentation("fate-strange-star", DestinyBranch.FATE, "异星入命", "异兆更近一分。", "每世多一次免费再抽，异签之机 +10%", 6, "fate-second-look") to
            DestinyOpeningBonuses(),
        DestinyNodePresentation("provisions-purse", DestinyBranch.PROVISIONS, "旧囊余钱", "前世留下一只钱袋。", "开局铜钱 +20", 2) to
            DestinyOpeningBonuses(copper = 20),
        DestinyNodePresentation("provisions-pack", DestinyBranch.PROVISIONS, "宽袖行囊", "行囊多缝两格。", "开局行囊 +2 格", 4) to
            DestinyOpeningBonuses(inventoryCapacity = 2),
        DestinyNodePresentation("inner-light-insight", DestinyBranch.INNER_LIGHT, "旧悟微光", "前尘所悟照亮几尺。", "开局见识 +10", 2) to
            DestinyOpeningBonuses(insight = 10),
        DestinyNodePresentation("inner-light-breath", DestinyBranch.INNER_LIGHT, "一息先天", "生来便带一缕灵气。", "开局修为 +10、气血上限 +10", 4) to
            DestinyOpeningBonuses(cultivation = 10, maxHealth = 10),
    )

    /** One per stat of DestinyStatGrowth: id, label, seal, verse, role. */
    val destinyStats = listOf(
        listOf("root", "灵根", "根", "根骨深处的一点灵光。", "修行之速"),
        listOf("understanding", "悟性", "悟", "读书读人，皆能有得。", "见识之得"),
        listOf("physique", "体魄", "体", "筋骨坚韧，耐得风霜。", "气血之厚"),
        listOf("spirit", "神识", "神", "心神清明，能察细微。", "术法之源"),
        listOf("mind", "心性", "心", "处变不惊，守得本心。", "斗法之定"),
    )

    val legacies = listOf(
        LegacyPresentation("legacy-scroll", "残卷", "卷", "前世手抄的半部功法", "字迹犹温，照见旧路。", "下一世修为 +15", cultivation = 15),
        LegacyPresentation("legacy-notes", "札记", "札", "前世随手记下的见闻", "一页页都是走过的山水。", "下一世见识 +12", insight = 12),
        LegacyPresentation("legacy-coins", "铜匣", "匣", "埋在老槐下的一匣铜钱", "匣上刻着你前世的名字。", "下一世铜钱 +30", copper = 30),
    )

    /** Each calamity with its burden (applied when the life begins) and its proof. */
    val calamities = listOf(
        Triple(
            CalamityPresentation("calamity-frail", "病骨", "病", "生来多病，步步维艰。", "体魄 -4", "静养与修行可补", "修为达 60", "病骨生花", "病骨之中，也开出了花。"),
            listOf<Effect>(ChangeStats(StatDelta(physique = -4))), listOf<Condition>(MinCultivation(60)),
        ),
        Triple(
            CalamityPresentation("calamity-poor", "寒门", "寒", "家徒四壁，一文不名。", "开局铜钱清零", "勤勉帮工可补", "积攒铜钱 80", "寒门立户", "寒门之中，你立起了门户。"),
            listOf<Effect>(ChangeCopper(-1_000)), listOf<Condition>(MinCopper(80)),
        ),
    )

    val allActions = listOf(cultivate) + livelihoods.map { it.action } + recuperations.map { it.action } +
        socialRoutes.map { it.action } + breakthroughs.flatMap { it.options }

    val catalog = GameCatalog(allActions.map { it.action }, events.map { it.first })

    private val presentationsById = allActions.associateBy { it.action.id }
    private val eventBodies = events.associate { (event, body) -> event.id to body }

    fun presentation(actionId: String): ActionPresentation? = presentationsById[actionId]

    fun eventBody(eventId: String): EventPresentation? = eventBodies[eventId]

    /** Builds every catalog, so content that breaks one fails here at start. */
    fun requireValidContent() {
        check(birthCatalog.size == birthSlips.size)
        allActions.map { it.action.id }.requireUniqueIds { it }
        listOf(destinyNodes.map { it.first.id }, legacies.map { it.id }, calamities.map { it.first.id }).forEach { ids -> ids.requireUniqueIds { it } }
        check(events.all { catalog.event(it.first.id) != null })
    }

    /** True essence for a fight, from cultivation; within CombatState's 0..20. */
    fun combatTrueEssence(life: LifeState): Int = (life.cultivation / 10).coerceIn(0, 20)

    /** Mind for a fight, from the mind stat; within CombatState's 0..20. */
    fun combatMind(life: LifeState): Int = (life.stats.mind / 2).coerceIn(0, 20)
}
