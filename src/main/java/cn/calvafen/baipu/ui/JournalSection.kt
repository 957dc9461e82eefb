/*
 * Names the three journal sections, each paired with its Chinese label text.
 */
package cn.calvafen.baipu.ui

internal enum class JournalSection(val label: String) {
    RECORDS("行迹"),
    ASPIRATION("所愿"),
    GUIDE("要诀"),
}
