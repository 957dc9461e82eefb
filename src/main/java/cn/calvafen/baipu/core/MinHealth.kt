/*
 * Condition met when health is at least value; for value 10, health 10 passes and 9 fails.
 */
package cn.calvafen.baipu.core

data class MinHealth(
    val value: Int,
    override val unmetDescription: String = "气血不足",
) : Condition {
    override fun isMet(state: LifeState): Boolean = state.health >= value

    override fun unmetMessage(state: LifeState): String =
        "$unmetDescription：至少 $value，当前 ${state.health}"
}
