/*
 * Two combat choice sections, with TECHNIQUE's label matching CharacterSection.TECHNIQUES.
 */
package cn.calvafen.baipu.ui

internal enum class CombatChoiceSection(val label: String) {
    RESPONSE("应势"),
    TECHNIQUE("术法"),
}
