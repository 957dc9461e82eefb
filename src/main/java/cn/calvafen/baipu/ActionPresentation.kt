/*
 * Pairs a GameAction with its display text: short name, description, expected change, risk and
 * quiet result.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.GameAction

data class ActionPresentation(
    val action: GameAction,
    val shortName: String,
    val description: String,
    val expectedChange: String,
    val risk: String,
    val quietResult: String,
)
