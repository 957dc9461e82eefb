/*
 * Effect adding a StatDelta to all five stats field by field; each sum floors at zero on its own,
 * so root 3 with delta −5 becomes 0 whatever the other stats do.
 */
package cn.calvafen.baipu.core

data class ChangeStats(val delta: StatDelta) : Effect {
    override fun apply(state: LifeState): LifeState =
        state.copy(
            stats = state.stats.copy(
                root = (state.stats.root + delta.root).coerceAtLeast(0),
                understanding = (state.stats.understanding + delta.understanding).coerceAtLeast(0),
                physique = (state.stats.physique + delta.physique).coerceAtLeast(0),
                spirit = (state.stats.spirit + delta.spirit).coerceAtLeast(0),
                mind = (state.stats.mind + delta.mind).coerceAtLeast(0),
            ),
        )
}
