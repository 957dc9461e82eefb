/*
 * Names the three story sections, each paired with its Chinese label text.
 */
package cn.calvafen.baipu.ui

internal enum class StorySection(val label: String) {
    CURRENT("异闻"),
    ENCOUNTER("遭逢"),
    OMEN("风声"),
}
