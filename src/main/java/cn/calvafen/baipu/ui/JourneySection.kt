/*
 * Names the three journey sections, each paired with its Chinese label text.
 */
package cn.calvafen.baipu.ui

internal enum class JourneySection(val label: String) {
    ACTIONS("行事"),
    ASPIRATION("所愿"),
    NOTICES("近况"),
}
