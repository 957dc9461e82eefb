/*
 * Four character sections, each carrying a fixed Chinese label string.
 */
package cn.calvafen.baipu.ui

internal enum class CharacterSection(val label: String) {
    CULTIVATION("修行"),
    TECHNIQUES("术法"),
    RELATIONSHIPS("故人"),
    PROFILE("命录"),
}
