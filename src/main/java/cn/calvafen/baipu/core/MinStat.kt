/*
 * Reads the chosen stat from the state's stats and compares it inclusively against value.
 */
package cn.calvafen.baipu.core

data class MinStat(
    val stat: CharacterStat,
    val value: Int,
    override val unmetDescription: String,
) : Condition {
    /**
     * Construction throws on a negative minimum or blank description, which has no default.
     */
    init {
        require(value >= 0)
        require(unmetDescription.isNotBlank())
    }

    override fun isMet(state: LifeState): Boolean =
        stat.valueIn(state.stats) >= value

    override fun unmetMessage(state: LifeState): String =
        "$unmetDescription：至少 $value，当前 ${stat.valueIn(state.stats)}"
}
