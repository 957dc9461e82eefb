/*
 * Names the five stats as values; valueIn reads the matching CharacterStats field for one.
 */
package cn.calvafen.baipu.core

enum class CharacterStat {
    ROOT,
    UNDERSTANDING,
    PHYSIQUE,
    SPIRIT,
    MIND;

    fun valueIn(stats: CharacterStats): Int = when (this) {
        ROOT -> stats.root
        UNDERSTANDING -> stats.understanding
        PHYSIQUE -> stats.physique
        SPIRIT -> stats.spirit
        MIND -> stats.mind
    }
}
