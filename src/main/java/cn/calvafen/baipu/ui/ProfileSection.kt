/*
 * Names the three profile sections, each paired with its Chinese label text.
 */
package cn.calvafen.baipu.ui

internal enum class ProfileSection(val label: String) {
    ESSENCE("本相"),
    CURRENT("今世"),
    MARKS("题记"),
}
