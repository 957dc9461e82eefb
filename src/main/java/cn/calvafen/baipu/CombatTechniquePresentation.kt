/*
 * Bundles a technique's display text, its true essence and mind costs, the flags it requires, and
 * its kind.
 */
package cn.calvafen.baipu

data class CombatTechniquePresentation(
    val id: String,
    val name: String,
    val shortName: String,
    val seal: String,
    val verse: String,
    val effect: String,
    val trueEssenceCost: Int,
    val mindCost: Int,
    val unlockText: String,
    val requiredFlags: Set<String>,
    val kind: CombatTechniqueKind,
)
