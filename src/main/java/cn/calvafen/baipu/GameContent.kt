/*
 * Declares the game's fixed content as Kotlin values and builds the core catalogs the rest of the
 * app reads from it. Two small builders pair each core GameAction or StoryEvent with the text
 * shown for it. The grouped lists reuse those builders and link to each other through string ids:
 * an action's pool matches the pool of the events it can draw, and an event adds a flag that
 * another action's conditions test. allActions and the three event lists then feed GameCatalog and
 * two id-keyed lookup maps, and requireValidContent checks that those ids line up. An object
 * initialises its non-const properties top to bottom, so each list must be declared after every
 * list it reads.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.ActionKind
import cn.calvafen.baipu.core.AddItem
import cn.calvafen.baipu.core.CharacterStat
import cn.calvafen.baipu.core.HasItem
import cn.calvafen.baipu.core.MinInsight
import cn.calvafen.baipu.core.MinStat
import cn.calvafen.baipu.core.RemoveItem
import cn.calvafen.baipu.core.AddFlag
import cn.calvafen.baipu.core.BirthCatalog
import cn.calvafen.baipu.core.ChangeCopper
import cn.calvafen.baipu.core.ChangeCultivation
import cn.calvafen.baipu.core.ChangeHealth
import cn.calvafen.baipu.core.ChangeInsight
import cn.calvafen.baipu.core.ChangeLifespan
import cn.calvafen.baipu.core.ChangeStats
import cn.calvafen.baipu.core.DayAtLeast
import cn.calvafen.baipu.core.DayBefore
import cn.calvafen.baipu.core.EndTemporaryInventoryExpansion
import cn.calvafen.baipu.core.GameDay
import cn.calvafen.baipu.core.RemainingLifeAtLeast
import cn.calvafen.baipu.core.RemainingLifeAtMost
import cn.calvafen.baipu.core.RemoveFlag
import cn.calvafen.baipu.core.Condition
import cn.calvafen.baipu.core.Effect
import cn.calvafen.baipu.core.EndLife
import cn.calvafen.baipu.core.EndingReason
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
internal object GameContent {
    /**
     * Each slip sets only the bonuses it needs as named arguments, so every other field keeps
     * BirthSlip's default. Only star-fallen sets a rarity and a hidden flag.
     */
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

    /**
     * Built from the same list that requireValidContent compares its size against, so a catalog
     * that drops or merges a slip fails that check.
     */
    val birthCatalog = BirthCatalog(birthSlips)

    /**
     * Builds the pair that every action list stores. The core GameAction gets its days wrapped in
     * GameDuration and its pool and chance passed through unchanged, with defaults of null and 0.
     * The five display strings go into the presentation beside it.
     */
    private fun action(
        id: String, name: String, kind: ActionKind, days: Int, shortName: String, description: String,
        expectedChange: String, risk: String, quietResult: String, requirements: List<Condition> = emptyList(),
        effects: List<Effect> = emptyList(), pool: String? = null, chance: Int = 0,
    ) = ActionPresentation(
        GameAction(id, name, kind, GameDuration(days), requirements, effects, pool, chance),
        shortName, description, expectedChange, risk, quietResult,
    )

    /**
     * Returns a pair with the StoryEvent first. The event lists can then hand .first to the
     * catalog and be destructured into id and body for eventBodies. Weight defaults to 1 and the
     * major marker to false.
     */
    private fun event(
        id: String, title: String, pool: String, body: String, effects: List<Effect> = emptyList(),
        conditions: List<Condition> = emptyList(), isMajor: Boolean = false, weight: Int = 1,
    ) = StoryEvent(id, title, pool, weight, conditions, effects) to EventPresentation(body, isMajor)

    /**
     * Its pool is cultivate, the same pool the cultivate-insight event in events uses, and that
     * shared string is the only link between the two.
     */
    val cultivate = action(
        "cultivate", "吐纳修行", ActionKind.CULTIVATE, 10, "修行", "静坐吐纳，引灵气入体。", "修为 +8", "气血 -2",
        "一旬静坐，气息又深了一分。", effects = listOf(ChangeCultivation(8), ChangeHealth(-2)), pool = "cultivate", chance = 25,
    )

    /**
     * The work-ferry action's pool is work, which is the pool of the work-tip event.
     */
    val livelihoods = listOf(
        LivelihoodPresentation(
            "ferry", "渡口帮工", "渡", "半月一轮", "替船家搬货，挣些铜钱。",
            action(
                "work-ferry", "渡口帮工", ActionKind.WORK, 14, "帮工", "在白蒲渡搬货记账。", "铜钱 +12", "气血 -6",
                "半月辛苦，换来一串铜钱。", effects = listOf(ChangeCopper(12), ChangeHealth(-6)), pool = "work", chance = 30,
            ),
        ),
    )

    /**
     * The rest action sets no pool and no chance, so both keep the builder's defaults.
     */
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

    /**
     * One visit action per person, with ids such as visit-cen-zhaoyu. Its seal is the first
     * character of the name, and it sets the met flag that the matching bond action later
     * requires.
     */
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

    /**
     * breakthroughIds, breakthroughLifespans and breakthroughCultivation are parallel by index,
     * and index i opens realmNames[i + 1]. All four lists must therefore keep the same order and
     * length.
     */
    val breakthroughIds = listOf("qi-entry", "foundation-entry", "golden-core-entry", "primordial-spirit-entry")
    private val breakthroughLifespans = listOf(360, 720, 1_080, 1_440)
    val breakthroughCultivation = listOf(30, 80, 160, 300)

    /** Success adds the `realm:*-entry` flag; the BREAKTHROUGH_CHANCE ad forces that success event. */
    val breakthroughs = breakthroughIds.mapIndexed { index, id ->
        val name = realmNames[index + 1]
        // Example: index 0 is qi-entry and needs cultivation 30 with no earlier realm. Index 1 is
        // foundation-entry and needs 80 plus the realm:qi-entry flag.
        val cultivation = breakthroughCultivation[index]
        // getOrNull(-1) is null for the first breakthrough, so orEmpty leaves it without a
        // prerequisite. Every later one requires the previous realm's flag, which chains the
        // realms in order.
        val previous = breakthroughIds.getOrNull(index - 1)?.let { listOf(HasFlag("realm:$it", "尚未入${realmNames[index]}")) }.orEmpty()
        // The option's id and its pool are both breakthrough- followed by the realm id, the pool
        // the matching success event uses. The option's own effects only cost 8 health; the realm
        // flag and the extra lifespan are effects of that success event.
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

    /**
     * Example: qi-entry gives qi-entry-success. events uses this to id each breakthrough's success
     * event.
     */
    fun breakthroughSuccessEventId(breakthroughId: String) = "$breakthroughId-success"

    /**
     * The success events are built in the same index order as breakthroughs, so
     * breakthroughLifespans[index] gives each realm its own lifespan gain, for example 360 days
     * for qi-entry and 1,440 for primordial-spirit-entry.
     */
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

    /**
     * Each node is paired with a DestinyOpeningBonuses value. The two fate nodes use
     * DestinyOpeningBonuses() with all its defaults, while each other node sets one or two opening
     * bonuses.
     */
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

    /**
     * Each legacy gives its bonus through a single named argument: cultivation 15, insight 12 or
     * copper 30.
     */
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

    // The world: nearby routes, long journeys, world stories, encounters and combat.

    /** Nearby routes: label, seal, trail note, art; exploring draws from the route's event pool. */
    val nearbyRoutes = listOf(
        listOf("marsh", "白蒲泽", "泽", "水泽深处，据说沉着一口古钟。") to R.drawable.baipu_route_marsh_v1,
        listOf("mountain", "青石山", "山", "山道多匪，也多灵草。") to R.drawable.baipu_route_mountain_v1,
        listOf("reeds", "芦花荡", "芦", "芦苇高过人头，夜里常见狐火。") to R.drawable.baipu_route_reeds_v1,
    ).map { (text, art) ->
        val (id, label, seal, note) = text
        // Each route yields its explore action, its display strings and its drawable. The action's
        // pool is explore- followed by the route id, the pool that route's worldEvents entry uses,
        // for example explore-mountain for mountain-bandit-sighted.
        Triple(
            action(
                "explore-$id", "探$label", ActionKind.EXPLORE, 6, "探访", "往${label}走一遭。", "见识 +3", "气血 -3",
                "在${label}转了一圈，并无异事。", effects = listOf(ChangeInsight(3), ChangeHealth(-3)), pool = "explore-$id", chance = 60,
            ),
            listOf(label, seal, note), art,
        )
    }

    /** Long journeys: id, label, seal, art, and two stages (title, body); the last stage ends the trip. */
    val longJourneys = listOf(
        listOf("qinggeng", "青埂", "埂") to R.drawable.baipu_journey_qinggeng_v1,
        listOf("sangluo", "桑落", "桑") to R.drawable.baipu_journey_sangluo_v1,
        listOf("xuanpu", "玄圃", "圃") to null,
    ).map { (text, art) ->
        val (id, label, seal) = text
        // Stage 1 needs at least 90 remaining life days and no journey stage-1 flag, and it sets
        // that flag. Stage 2 needs that flag and no stage-2 flag, then sets stage 2 and calls
        // EndTemporaryInventoryExpansion with the travel flag and slots. Each trip can therefore
        // run only once per life, and only in order. xuanpu has null art but still gets both
        // stages.
        Triple(
            listOf(id, label, seal),
            art,
            listOf(
                action(
                    "journey-$id-1", "启程往$label", ActionKind.EXPLORE, 30, "启程", "收拾行装，往${label}去。", "见识 +8", "气血 -8",
                    "一路风尘，已到半途。", listOf(RemainingLifeAtLeast(90), MissingFlag("journey:$id:1", "此行已在途中")),
                    listOf(AddFlag("journey:$id:1"), ChangeInsight(8), ChangeHealth(-8)),
                ),
                action(
                    "journey-$id-2", "抵达$label", ActionKind.EXPLORE, 30, "续行", "走完后半程，抵达${label}。", "见识 +15", "气血 -8",
                    "终到$label，所见所闻皆成旧忆。", listOf(HasFlag("journey:$id:1", "尚未启程"), MissingFlag("journey:$id:2", "此行已毕")),
                    listOf(AddFlag("journey:$id:2"), ChangeInsight(15), ChangeHealth(-8), EndTemporaryInventoryExpansion(TRAVEL_FLAG, TRAVEL_SLOTS)),
                ),
            ),
        )
    }

    /**
     * Being const, TRAVEL_FLAG and TRAVEL_SLOTS are inlined at compile time, so longJourneys can
     * use them although they are declared after it.
     */
    const val TRAVEL_FLAG = "travel-capacity"
    const val TRAVEL_SLOTS = 2

    /** World beats: the day each opens, its art, and the beat; its options need DayAtLeast and DayBefore. */
    val worldBeats = listOf(
        Triple(0L, R.drawable.baipu_story_fallen_star_v1, listOf("fallen-star", "星坠", "荒祠星落", "一颗星落在城外荒祠，祠中香火自燃。", "360")),
        Triple(0L, R.drawable.baipu_story_sunken_bell_v1, listOf("sunken-bell", "泽钟", "泽底钟鸣", "白蒲泽底的古钟夜夜作响，有物随声而动。", "900")),
        Triple(120L, R.drawable.baipu_story_fox_lantern_v1, listOf("fox-lantern", "狐灯", "芦荡狐灯", "芦花荡里亮起一串狐灯，引人入深处。", "480")),
        Triple(300L, R.drawable.baipu_story_paper_river_v1, listOf("paper-river", "纸河", "纸河渡魂", "纸折的小船顺河而下，每只都写着一个名字。", "720")),
    ).map { (opens, art, text) ->
        val (id, chapter, title, body, deadline) = text
        // Example: fox-lantern's option needs day 120 or later, a day before 480 and no
        // story:fox-lantern flag. The deadline string goes through toLong, so a non-numeric entry
        // would throw while GameContent initialises. sunken-bell alone becomes a COMBAT action
        // with no effects and pool combat-sunken-bell; its story flag comes from the bell-victory
        // event, not from the action.
        Triple(
            opens, art,
            WorldBeatPresentation(
                id, chapter, title, body, deadline.toLong(),
                listOf(
                    action(
                        "story-$id", title, if (id == "sunken-bell") ActionKind.COMBAT else ActionKind.EXPLORE, 8, "赴约", body, "见识 +10",
                        if (id == "sunken-bell") "需一战" else "气血 -5", "此事了结，余音不绝。",
                        listOf(DayAtLeast(GameDay(opens)), DayBefore(GameDay(deadline.toLong())), MissingFlag("story:$id")),
                        if (id == "sunken-bell") emptyList() else listOf(AddFlag("story:$id"), ChangeInsight(10), ChangeHealth(-5)),
                        pool = "combat-$id".takeIf { id == "sunken-bell" },
                    ),
                ),
            ),
        )
    }

    /**
     * The option needs encounter:mountain-bandit. mountain-bandit-sighted sets that flag during
     * mountain exploration, and both bandit-victory and bandit-defeat remove it. The option's id
     * equals the first string of the bandit CombatDefinition.
     */
    val encounters = listOf(
        EncounterPresentation(
            "mountain-bandit", "山匪", "山道劫匪", "青石山道上，三个山匪拦住去路。", "劫财", 0, 25,
            quickResolve = true, special = false,
            options = listOf(
                action(
                    "encounter-mountain-bandit", "迎战山匪", ActionKind.COMBAT, 2, "迎战", "拔刀相向。", "胜则得财", "败则伤重",
                    "一番缠斗。", listOf(HasFlag("encounter:mountain-bandit", "山匪已散")), pool = "combat-mountain-bandit",
                ),
            ),
        ),
    )

    /**
     * Every intent shares the same two outcome lines; only kind, title, body and the strong and
     * neutral moves differ.
     */
    private fun intent(kind: CombatIntentKind, title: String, body: String, strong: CombatMove, neutral: CombatMove) =
        CombatIntentPresentation(kind, title, body, strong, neutral, "你看破来势，抢得先机。", "应对失当，被压了一头。")

    /**
     * Example: against assault, HOLD is the strong reply and CUT the neutral one. Across these
     * three intents, each move is the strong reply exactly once and the neutral reply exactly
     * once.
     */
    private val assault = intent(CombatIntentKind.ASSAULT, "猛攻", "对手蓄力扑来。", CombatMove.HOLD, CombatMove.CUT)
    private val gather = intent(CombatIntentKind.GATHER, "蓄势", "对手凝神聚气。", CombatMove.PRESS, CombatMove.HOLD)
    private val circle = intent(CombatIntentKind.CIRCLE, "游走", "对手绕身游斗。", CombatMove.CUT, CombatMove.PRESS)

    val combatMoves = listOf(
        CombatMovePresentation(CombatMove.HOLD, "守", "守", "稳住门户，以逸待劳。"),
        CombatMovePresentation(CombatMove.CUT, "截", "截", "横截其路，断其变化。"),
        CombatMovePresentation(CombatMove.PRESS, "逼", "逼", "抢步逼近，不容喘息。"),
    )

    /**
     * Each definition names its victory and defeat events by id, and requireValidContent checks
     * that both exist in catalog. The sunken-bell fight runs three phases, and only the last
     * offers all three intents.
     */
    val combats = listOf(
        CombatDefinition(
            "encounter-mountain-bandit", "山匪", "山匪头目", "bandit-victory", "bandit-defeat",
            listOf(CombatPhasePresentation("山道", "道", "窄道之上，进退两难。", 0, 0, 4, 4, listOf(assault, circle))),
            encounterId = "mountain-bandit",
        ),
        CombatDefinition(
            "story-sunken-bell", "泽钟", "钟中水魅", "bell-victory", "bell-defeat",
            listOf(
                CombatPhasePresentation("浅滩", "滩", "水没脚踝，钟声从泽底传来。", 0, 1, 4, 4, listOf(assault, gather)),
                CombatPhasePresentation("钟影", "钟", "古钟浮出水面，声浪一层层压来。", 1, 1, 5, 5, listOf(gather, circle)),
                CombatPhasePresentation("钟心", "心", "钟口之内，水魅现出真形。", 1, 2, 5, 5, listOf(assault, gather, circle)),
            ),
            worldBeatId = "sunken-bell", enemyPower = 60,
        ),
    )

    /** One technique per kind: its costs and the flags that unlock it. */
    val techniques = listOf(
        Triple(CombatTechniqueKind.GUARD_ASSAULT, "铁衣", "逢猛攻必占先机"),
        Triple(CombatTechniqueKind.BREAK_GATHER, "破气", "逢蓄势必占先机"),
        Triple(CombatTechniqueKind.CHASE_CIRCLE, "追影", "逢游走必占先机"),
        Triple(CombatTechniqueKind.STEADY_SEAL, "定脉", "护住经脉，下一次失势化为相持"),
        Triple(CombatTechniqueKind.MIRROR_BIND, "镜缚", "潮镜照敌，对手势 -2"),
        Triple(CombatTechniqueKind.RETURN_TIDE, "回潮", "己势 +2"),
        Triple(CombatTechniqueKind.CORE_FLAME, "丹火", "己势 +3"),
        Triple(CombatTechniqueKind.CORE_ORBIT, "绕丹", "钟鸣回响，下一次得势再 +1"),
        Triple(CombatTechniqueKind.SPIRIT_WALK, "神游", "无论来势，此回必占先机"),
        Triple(CombatTechniqueKind.TRUE_SELF, "真我", "己势直抵此段将满"),
    ).mapIndexed { index, (kind, name, effect) ->
        val flags = listOf(
            emptySet(), emptySet(), emptySet(), setOf("realm:foundation-entry"), setOf("artifact:tide-mirror"),
            setOf("realm:qi-entry"), setOf("realm:golden-core-entry"), setOf("realm:golden-core-entry"),
            setOf("realm:primordial-spirit-entry"), setOf("realm:primordial-spirit-entry"),
        )[index]
        // Costs rise with list position through integer division. index / 3 and 2 + index / 4 give
        // true essence 0 and mind 2 for the first technique, and 3 and 4 for the tenth. The flags
        // list is also picked by index, so reordering techniques changes both the costs and the
        // unlock flags. requirement turns realm:qi-entry into the text for entering realmNames[1].
        CombatTechniquePresentation(
            "technique-${kind.name.lowercase()}", name, name, name.take(1), "$name 一出，局势为之一变。", effect,
            trueEssenceCost = index / 3, mindCost = 2 + index / 4,
            unlockText = if (flags.isEmpty()) "生来可用" else "需${flags.joinToString("、", transform = ::requirement)}", requiredFlags = flags, kind = kind,
        )
    }

    /** A technique's flag in the game's terms: a realm entered, or else the tide mirror worn. */
    private fun requirement(flag: String) =
        breakthroughIds.indexOf(flag.removePrefix("realm:")).let { if (it < 0) "佩上潮镜" else "入${realmNames[it + 1]}" }

    /**
     * Each event's pool ties it to an action. explore- pools serve the three routes, and combat-
     * pools serve the two fights, whose CombatDefinitions name the victory and defeat ids here.
     */
    val worldEvents = listOf(
        event("marsh-bell-echo", "泽底闷钟", "explore-marsh", "声音隔着厚重水层传来，低得像落在骨头里。", listOf(ChangeInsight(5), AddItem("old-relic"))),
        event("mountain-bandit-sighted", "山匪拦路", "explore-mountain", "三个山匪从石后转出，拦住了去路。", listOf(AddFlag("encounter:mountain-bandit"))),
        event("reeds-fox-fire", "狐火引路", "explore-reeds", "一点狐火在芦苇间明灭，引你绕出迷途。", listOf(ChangeInsight(4))),
        event("bandit-victory", "山匪溃散", "combat-mountain-bandit", "山匪四散而逃，丢下一袋铜钱。", listOf(RemoveFlag("encounter:mountain-bandit"), ChangeCopper(20))),
        event("bandit-defeat", "负伤而退", "combat-mountain-bandit", "你被山匪打伤，狼狈退下山道。", listOf(RemoveFlag("encounter:mountain-bandit"), ChangeHealth(-20))),
        event("bell-victory", "钟声归寂", "combat-sunken-bell", "钟中水魅散去，泽底古钟终于沉寂。", listOf(AddFlag("story:sunken-bell"), AddFlag("achievement:镇住泽底钟"), ChangeInsight(10)), isMajor = true),
        event("bell-defeat", "钟声压身", "combat-sunken-bell", "钟声震得你口鼻溢血，只得退回岸上。", listOf(ChangeHealth(-25))),
    )

    // Character, bag and crafting.

    val items = listOf(
        ItemPresentation("reed-herb", "芦根草", "药材", "芦花荡边的草根，可入丹。"),
        ItemPresentation("iron-sand", "铁砂", "矿料", "青石山溪里淘出的黑砂，可炼器。"),
        ItemPresentation("spirit-pill", "养气丹", "丹药", "服之修为大进。", "use-spirit-pill"),
        ItemPresentation("old-relic", "残碑拓片", "遗物", "泽底古碑的拓片，字迹残缺。", "study-old-relic"),
        ItemPresentation("tide-mirror", "潮镜", "灵器", "镜面映着潮水，潮退亦不干。"),
    )

    /** A life begins with three slots: two bought kinds and one more fill it, and the next kind goes to overflow. */
    const val STARTING_INVENTORY_SLOTS = 3

    /**
     * An unknown id yields a placeholder that uses the id as name and description, never null.
     * supplyGoods depends on this and reads items, so items must stay declared above it.
     */
    fun item(id: String): ItemPresentation = items.firstOrNull { it.id == id } ?: ItemPresentation(id, id, "杂物", id)

    /**
     * Its id is the one named in the spirit-pill ItemPresentation. The pill is removed as an
     * effect, so HasItem must pass first.
     */
    val itemActions = listOf(
        action(
            "use-spirit-pill", "服养气丹", ActionKind.CULTIVATE, 2, "服丹", "服下一枚养气丹。", "修为 +15", "无", "丹气化开，周身温热。",
            listOf(HasItem("spirit-pill", itemName = "养气丹")), listOf(RemoveItem("spirit-pill"), ChangeCultivation(15)),
        ),
    )

    /**
     * Needs the relic and at least 10 insight; its id is the one named in the old-relic
     * ItemPresentation.
     */
    val relicStudies = listOf(
        action(
            "study-old-relic", "研读残碑", ActionKind.CRAFT, 6, "研读", "对着拓片揣摩残缺的古字。", "见识 +12", "耗去拓片", "字里行间，隐约是一段古法。",
            listOf(HasItem("old-relic", itemName = "残碑拓片"), MinInsight(10)),
            listOf(RemoveItem("old-relic"), ChangeInsight(12), AddFlag("studied:old-relic")),
        ),
    )

    /**
     * Each triple is item id, buy price and resale price. Example: reed-herb costs 5 copper behind
     * MinCopper(5) and sells back for 3, and both trades take one day.
     */
    val supplyGoods = listOf(Triple("reed-herb", 5, 3), Triple("iron-sand", 8, 5)).map { (id, price, resale) ->
        val item = item(id)
        SupplyGoodPresentation(
            id, item.name, item.name.take(1), item,
            listOf(
                action(
                    "buy-$id", "买${item.name}", ActionKind.WORK, 1, "买入", "在集上买一份${item.name}。", "铜钱 -$price", "无",
                    "买下一份${item.name}。", listOf(MinCopper(price)), listOf(ChangeCopper(-price), AddItem(id)),
                ),
                action(
                    "sell-$id", "卖${item.name}", ActionKind.WORK, 1, "卖出", "把一份${item.name}卖给货郎。", "铜钱 +$resale", "无",
                    "卖掉一份${item.name}。", listOf(HasItem(id, itemName = item.name)), listOf(RemoveItem(id), ChangeCopper(resale)),
                ),
            ),
        )
    }

    /**
     * These ids name the success events in craftEvents. The pools of those events,
     * alchemy-spirit-pill and forging-tide-mirror, equal the pools of the two crafting actions.
     */
    const val ALCHEMY_SUCCESS = "alchemy-success"
    const val FORGING_SUCCESS = "forging-success"

    /**
     * The attempt needs two reed-herb, and the action's own effects only remove them; the pill
     * comes only from the ALCHEMY_SUCCESS event in the action's pool.
     */
    val alchemy = AlchemyPresentation(
        "spirit-pill", "炼养气丹", "以芦根草为主药，文火七日。", listOf("芦根草" to 2),
        listOf(
            action(
                "alchemy-spirit-pill", "炼养气丹", ActionKind.CRAFT, 5, "开炉", "生火炼丹。", "成则得养气丹", "药材耗尽",
                "炉中焦糊，一炉药材付之一炬。", listOf(HasItem("reed-herb", 2, "芦根草")), listOf(RemoveItem("reed-herb", 2)),
                "alchemy-spirit-pill", 50,
            ),
        ),
    )

    /**
     * As with alchemy, the action's own effects only remove three iron-sand; the mirror comes from
     * the FORGING_SUCCESS event. ARTIFACT_POWER is const, so the text here can read it before its
     * declaration.
     */
    val forging = ForgingPresentation(
        "tide-mirror", "炼潮镜", "以铁砂熔铸镜胎，引潮气入镜。", listOf("铁砂" to 3),
        listOf(
            action(
                "forge-tide-mirror", "炼潮镜", ActionKind.CRAFT, 10, "开炉", "熔砂铸镜。", "成则得潮镜", "铁砂耗尽",
                "镜胎开裂，只得重来。", listOf(HasItem("iron-sand", 3, "铁砂")), listOf(RemoveItem("iron-sand", 3)), "forging-tide-mirror", 40,
            ),
        ),
        listOf(ArtifactPresentation("tide-mirror", "潮镜", "镜", "灵器", "镜面映着潮水，潮退亦不干。", "战力 +$ARTIFACT_POWER，可施镜缚", false)),
    )

    const val ARTIFACT_POWER = 15

    /** Each person's bond beat: met first, then one visit with enough insight binds the two. */
    val bondActions = people.map { (id, name, _) ->
        action(
            "bond-$id", "与${name}深谈", ActionKind.SOCIALIZE, 5, "深谈", "与${name}推心置腹。", "见识 +6", "无", "一夕长谈，从此引为知交。",
            listOf(HasFlag("met:$id", "尚未结识$name"), MissingFlag("bond:$id", "已是知交"), MinInsight(12)),
            listOf(AddFlag("bond:$id"), ChangeInsight(6)),
        )
    }

    /**
     * Parallel to people by index, so the two lists must keep the same order.
     */
    val peopleArt = listOf(
        R.drawable.baipu_npc_cen_zhaoyu_v1, R.drawable.baipu_npc_jiang_wangjin_v1,
        R.drawable.baipu_npc_shen_yanhui_v1, R.drawable.baipu_npc_zhu_qingluo_v1,
    )

    /**
     * The threshold every resonance action passes to MinStat; a stat of 23 fails with that stat's
     * own not-ready message. resonances maps each destinyStats id through
     * CharacterStat.valueOf(id.uppercase()), so an id with no matching constant throws while the
     * object initialises.
     */
    const val STAT_READY = 24

    /** One resonance a stat, once it is ready. */
    val resonances = destinyStats.map { (id, label) ->
        action(
            "resonate-$id", "${label}共鸣", ActionKind.CULTIVATE, 3, "共鸣", "以${label}引动灵气。", "修为 +10", "一世一次", "${label}与天地相应。",
            listOf(MinStat(CharacterStat.valueOf(id.uppercase()), STAT_READY, "${label}未足"), MissingFlag("resonated:$id", "已共鸣")),
            listOf(AddFlag("resonated:$id"), ChangeCultivation(10)),
        )
    }

    /**
     * Both events sit in the pools of the two crafting actions. Only the forging success is marked
     * major.
     */
    val craftEvents = listOf(
        event(ALCHEMY_SUCCESS, "丹成", "alchemy-spirit-pill", "炉盖一启，丹香满室。", listOf(AddItem("spirit-pill"))),
        event(FORGING_SUCCESS, "镜成", "forging-tide-mirror", "镜面初开，映出一线潮光。", listOf(AddItem("tide-mirror")), isMajor = true),
    )

    /** Late life by remaining days: an omen, then a choice that can end the life formally. */
    val lateLife = listOf(
        RemainingLifeAtMost(240) to LateLifePresentation("暮年", "鬓边生霜", "近来常梦见出生那夜的光景，来日已不多。", emptyList()),
        RemainingLifeAtMost(120) to LateLifePresentation(
            "将尽", "合卷之时", "寿数将尽，可从容合卷，也可再撑些时日。",
            listOf(
                action(
                    "late-life-close", "从容合卷", ActionKind.REST, 1, "合卷", "安排身后事，从容合上这一卷。", "一生至此", "不可反悔",
                    "你合上了这一卷。", listOf(RemainingLifeAtMost(120)), listOf(EndLife(EndingReason.FORMAL_ENDING)),
                ),
            ),
        ),
    )

    /**
     * An action reaches the catalog and the presentation lookup only through this list. As a
     * non-const val it must stay below every list it reads, since a list declared later would
     * still be null when this initialiser runs.
     */
    val allActions = listOf(cultivate) + livelihoods.map { it.action } + recuperations.map { it.action } +
        socialRoutes.map { it.action } + breakthroughs.flatMap { it.options } + nearbyRoutes.map { it.first } +
        longJourneys.flatMap { it.third } + worldBeats.flatMap { it.third.options } + encounters.flatMap { it.options } +
        itemActions + relicStudies + supplyGoods.flatMap { it.actions } + alchemy.options + forging.options + bondActions + resonances +
        lateLife.flatMap { it.second.options }

    /**
     * The catalog takes only the core halves: the GameAction of each presentation and the
     * StoryEvent of each pair.
     */
    val catalog = GameCatalog(allActions.map { it.action }, (events + worldEvents + craftEvents).map { it.first })

    /**
     * associateBy keeps the last action for a repeated id. The unique-id check in
     * requireValidContent is what rejects such repeats.
     */
    private val presentationsById = allActions.associateBy { it.action.id }
    private val eventBodies = (events + worldEvents + craftEvents).associate { (event, body) -> event.id to body }

    /**
     * Null for any id that no action list declares.
     */
    fun presentation(actionId: String): ActionPresentation? = presentationsById[actionId]

    fun eventBody(eventId: String): EventPresentation? = eventBodies[eventId]

    /** Builds every catalog, so content that breaks one fails here at start. */
    fun requireValidContent() {
        // Fails if BirthCatalog holds a different number of slips than the list it was built from.
        check(birthCatalog.size == birthSlips.size)
        allActions.map { it.action.id }.requireUniqueIds { it }
        // Uniqueness is checked within each list separately, so a destiny node and a legacy may
        // still share an id.
        listOf(destinyNodes.map { it.first.id }, legacies.map { it.id }, calamities.map { it.first.id }).forEach { ids -> ids.requireUniqueIds { it } }
        // Both event ids of every combat are looked up, so a renamed victory or defeat event fails
        // here rather than mid-fight.
        check(combats.all { catalog.event(it.victoryEventId) != null && catalog.event(it.defeatEventId) != null })
    }

    /** True essence for a fight, from cultivation; within CombatState's 0..20. */
    fun combatTrueEssence(life: LifeState): Int = (life.cultivation / 10).coerceIn(0, 20)

    /** Mind for a fight, from the mind stat; within CombatState's 0..20. */
    fun combatMind(life: LifeState): Int = (life.stats.mind / 2).coerceIn(0, 20)
}
