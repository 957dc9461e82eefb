/*
 * Immutable pseudo-random generator where each call returns a value plus a new RandomState, so the
 * same seed always replays the same sequence.
 */
package cn.calvafen.baipu.core

import kotlin.jvm.JvmInline

@JvmInline
value class RandomState(val value: Long) {
    // Advances the seed by a fixed gamma and mixes the result (SplitMix64-style).
    fun nextLong(): RandomDraw<Long> {
        // Only this gamma-advanced seed becomes the next state; the mixing steps below change just
        // the returned value.
        val nextSeed = value + GOLDEN_GAMMA
        var result = nextSeed
        result = (result xor (result ushr 30))
        result *= MIX_MULTIPLIER_ONE
        result = (result xor (result ushr 27))
        result *= MIX_MULTIPLIER_TWO
        result = result xor (result ushr 31)
        return RandomDraw(result, RandomState(nextSeed))
    }

    fun nextInt(bound: Int): RandomDraw<Int> {
        require(bound > 0) { "Random bound must be positive." }
        val draw = nextLong()
        // Shifting right one bit clears the sign bit, so the remainder always lands in 0 until
        // bound.
        val nonNegative = draw.value ushr 1
        return RandomDraw((nonNegative % bound).toInt(), draw.nextState)
    }

    private companion object {
        const val GOLDEN_GAMMA: Long = -0x61c8864680b583ebL
        const val MIX_MULTIPLIER_ONE: Long = -4658895280553007687L
        const val MIX_MULTIPLIER_TWO: Long = -7723592293110705685L
    }
}
