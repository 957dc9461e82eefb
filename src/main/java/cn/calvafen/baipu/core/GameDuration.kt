/*
 * Wraps a strictly positive day count, used to move a GameDay forward.
 */
package cn.calvafen.baipu.core

@JvmInline
value class GameDuration(
    val days: Int,
) {
    init {
        require(days > 0) { "Game duration must be positive." }
    }
}
