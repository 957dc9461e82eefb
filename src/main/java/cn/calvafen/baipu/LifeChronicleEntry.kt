/*
 * Holds the record of one finished life as an immutable data class whose constructor checks its
 * values before it exists. Text fields must be non-blank, counters non-negative and lifeNumber at
 * least one, and any failed check throws IllegalArgumentException.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.EndingReason

/**
 * A record of one finished life.
 */
data class LifeChronicleEntry(
    val lifeId: String,
    val lifeNumber: Int,
    val characterName: String,
    val birthTitle: String,
    val gender: CharacterGender = CharacterGender.UNBOUND,
    val appearance: CharacterAppearance = CharacterAppearance.PLAIN,
    val endingReason: EndingReason,
    val endedAtDay: Long,
    val realm: String,
    val cultivation: Int,
    val insight: Int,
    val turns: Int,
    val marksEarned: Int,
    val aspirationName: String? = null,
    val aspirationFulfilled: Boolean = false,
    val achievements: List<String> = emptyList(),
    val people: List<ChroniclePerson> = emptyList(),
    val closingLine: String,
    val carriedLegacyName: String? = null,
    val calamityName: String? = null,
) {
    init {
        require(lifeId.isNotBlank())
        require(lifeNumber > 0)
        require(characterName.isNotBlank())
        require(birthTitle.isNotBlank())
        require(endedAtDay >= 0)
        require(realm.isNotBlank())
        require(cultivation >= 0)
        require(insight >= 0)
        require(turns >= 0)
        require(marksEarned >= 0)
        // A life can be marked fulfilled only when an aspiration was named, so a null
        // aspirationName with true fails.
        require(aspirationName != null || aspirationFulfilled == false)
        require(achievements.all { it.isNotBlank() })
        // Achievements must be unique: for [a, a], distinct gives 1 entry against 2, so the check
        // fails.
        require(achievements.distinct().size == achievements.size)
        require(closingLine.isNotBlank())
        require(carriedLegacyName == null || carriedLegacyName.isNotBlank())
        require(calamityName == null || calamityName.isNotBlank())
    }
}
