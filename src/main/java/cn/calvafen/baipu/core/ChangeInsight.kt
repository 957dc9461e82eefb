/*
 * Effect adding amount to insight; a larger loss stops at zero.
 */
package cn.calvafen.baipu.core

data class ChangeInsight(val amount: Int) : Effect {
    override fun apply(state: LifeState): LifeState =
        state.copy(insight = (state.insight + amount).coerceAtLeast(0))
}
