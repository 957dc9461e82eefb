/*
 * Enumerates the kinds that CombatTechniquePresentation.kind can take.
 */
package cn.calvafen.baipu

enum class CombatTechniqueKind {
    GUARD_ASSAULT,
    BREAK_GATHER,
    CHASE_CIRCLE,
    STEADY_SEAL,
    MIRROR_BIND,
    RETURN_TIDE,
    CORE_FLAME,
    CORE_ORBIT,
    SPIRIT_WALK,
    TRUE_SELF,
}
