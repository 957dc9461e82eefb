/*
 * Applies a StatDelta by summing each of the five stats with its matching delta field into a new
 * CharacterStats.
 */
package cn.calvafen.baipu.core

internal fun CharacterStats.withDelta(delta: StatDelta): CharacterStats =
    CharacterStats(
        root = root + delta.root,
        understanding = understanding + delta.understanding,
        physique = physique + delta.physique,
        spirit = spirit + delta.spirit,
        mind = mind + delta.mind
    )
