/*
 * Names the three settlement sections, each paired with its Chinese label text.
 */
package cn.calvafen.baipu.ui

internal enum class SettlementSection(val label: String) {
    MARKS("归卷"),
    LEGACY("遗痕"),
    CHRONICLE("小传"),
}
