/*
 * Builds the string ids for tutorials and for per-life notices. Tutorial ids are fixed constants.
 * Each notice id is "notice:", then the life id, then a tail specific to its kind, so a notice
 * seen in one life never matches another life's. Because all notice ids of a life share that
 * prefix, the session can drop them together once the life is over.
 */
package cn.calvafen.baipu

object FeatureDiscovery {
    const val ALCHEMY_TUTORIAL = "tutorial:alchemy"
    const val FORGING_TUTORIAL = "tutorial:forging"
    const val INVENTORY_TUTORIAL = "tutorial:inventory"
    const val INVENTORY_EXPANSION_TUTORIAL = "tutorial:inventory-expansion"
    const val COMBAT_TUTORIAL = "tutorial:combat"
    const val COMBAT_TECHNIQUE_TUTORIAL = "tutorial:combat-technique"
    const val QI_BREAKTHROUGH_TUTORIAL = "tutorial:qi-breakthrough"
    const val FOUNDATION_TUTORIAL = "tutorial:foundation"
    const val GOLDEN_CORE_TUTORIAL = "tutorial:golden-core"
    const val PRIMORDIAL_SPIRIT_TUTORIAL = "tutorial:primordial-spirit"
    const val CALAMITY_TUTORIAL = "tutorial:calamity"
    const val LONG_JOURNEY_TUTORIAL = "tutorial:long-journey"
    const val SHORT_COMBAT_TUTORIAL = "tutorial:short-combat"
    const val BOSS_COMBAT_TUTORIAL = "tutorial:boss-combat"
    const val SANG_LUO_JOURNEY_TUTORIAL = "tutorial:sangluo-journey"
    const val XUANPU_JOURNEY_TUTORIAL = "tutorial:xuanpu-journey"
    const val LATE_LIFE_TUTORIAL = "tutorial:late-life"
    const val NPC_RELATIONSHIP_TUTORIAL = "tutorial:npc-relationships"
    const val RELIC_STUDY_TUTORIAL = "tutorial:relic-study"
    const val WORLD_STORIES_TUTORIAL = "tutorial:world-stories"

    /**
     * The tail keeps the beat id. For example, life "life-2" and beat "flood" give
     * "notice:life-2:world:flood". The other builders that take an item id follow the same shape.
     */
    fun worldNoticeId(lifeId: String, beatId: String): String =
        "notice:$lifeId:world:$beatId"

    fun qiBreakthroughNoticeId(lifeId: String): String =
        "notice:$lifeId:qi-breakthrough"

    fun breakthroughNoticeId(lifeId: String, breakthroughId: String): String =
        if (breakthroughId == "qi-entry") {
            qiBreakthroughNoticeId(lifeId)
        } else {
            "notice:$lifeId:progress:$breakthroughId"
        }

    fun relationshipNoticeId(lifeId: String, beatId: String): String =
        "notice:$lifeId:relationship:$beatId"

    fun techniqueNoticeId(lifeId: String, techniqueId: String): String =
        "notice:$lifeId:technique:$techniqueId"

    fun encounterNoticeId(lifeId: String, encounterId: String): String =
        "notice:$lifeId:encounter:$encounterId"

    fun itemNoticeId(lifeId: String, itemId: String): String =
        "notice:$lifeId:item:$itemId"

    fun relicStudyNoticeId(lifeId: String, actionId: String): String =
        "notice:$lifeId:relic-study:$actionId"

    fun alchemyNoticeId(lifeId: String): String =
        "notice:$lifeId:alchemy"

    fun forgingNoticeId(lifeId: String): String =
        "notice:$lifeId:forging"

    fun inventoryExpansionNoticeId(lifeId: String): String =
        "notice:$lifeId:inventory-expansion"

    fun longJourneyNoticeId(lifeId: String): String =
        "notice:$lifeId:long-journey"

    fun sangluoJourneyNoticeId(lifeId: String): String =
        "notice:$lifeId:sangluo-journey"

    fun xuanpuJourneyNoticeId(lifeId: String): String =
        "notice:$lifeId:xuanpu-journey"

    /**
     * Omen and choice share the "late-life" segment but end differently, so each is marked viewed
     * on its own.
     */
    fun lateLifeOmenNoticeId(lifeId: String): String =
        "notice:$lifeId:late-life:omen"

    fun lateLifeChoiceNoticeId(lifeId: String): String =
        "notice:$lifeId:late-life:choice"
}
