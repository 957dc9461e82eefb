/*
 * Lists seven categories of action, from cultivation through combat.
 */
package cn.calvafen.baipu.core

enum class ActionKind {
    CULTIVATE,
    EXPLORE,
    SOCIALIZE,
    WORK,
    REST,
    CRAFT,
    COMBAT
}
