/*
 * Condition met while cultivation is strictly below value, so value 100 passes at 99 and fails at
 * 100.
 */
package cn.calvafen.baipu.core

data class CultivationBefore(
    val value: Int,
    override val unmetDescription: String,
) : Condition {
    override fun isMet(state: LifeState): Boolean = state.cultivation < value

    /**
     * Appends the current cultivation to the description.
     */
    override fun unmetMessage(state: LifeState): String {
        return "$unmetDescription：当前 ${state.cultivation}"
    }
}
