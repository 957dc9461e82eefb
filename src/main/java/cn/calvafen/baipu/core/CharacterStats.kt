/*
 * Holds five character attributes, each defaulting to 20 when omitted.
 */
package cn.calvafen.baipu.core

data class CharacterStats(
    val root: Int = 20,
    val understanding: Int = 20,
    val physique: Int = 20,
    val spirit: Int = 20,
    val mind: Int = 20,
) {
    /**
     * Any negative attribute makes construction throw IllegalArgumentException; zero is allowed.
     */
    init {
        require(root >= 0)
        require(understanding >= 0)
        require(physique >= 0)
        require(spirit >= 0)
        require(mind >= 0)
    }
}
