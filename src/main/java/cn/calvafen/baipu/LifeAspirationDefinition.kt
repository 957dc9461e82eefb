package cn.calvafen.baipu

import cn.calvafen.baipu.core.Effect

/**
 * Top-level private, so visible only within this file; holds reward effects.
 */
private data class LifeAspirationDefinition(
    val id: String,
    val tabLabel: String,
    val name: String,
    val seal: String,
    val verse: String,
    val goal: String,
    val reward: String,
    val completionVerse: String,
    val achievement: String,
    val rewardEffects: List<Effect>,
)
