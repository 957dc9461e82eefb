/*
 * Carries the player's and the enemy's power as plain, unvalidated integers.
 */
package cn.calvafen.baipu

internal data class CombatContextPresentation(
    val playerPower: Int,
    val enemyPower: Int
)
