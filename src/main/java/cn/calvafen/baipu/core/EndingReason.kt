/*
 * Lists the three reasons an ending can be recorded with.
 */
package cn.calvafen.baipu.core

enum class EndingReason {
    NATURAL_DEATH,
    WOUNDS,
    FORMAL_ENDING,
}
