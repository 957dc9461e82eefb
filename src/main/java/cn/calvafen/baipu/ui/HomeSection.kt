/*
 * Names the three home sections, each paired with its Chinese label text.
 */
package cn.calvafen.baipu.ui

internal enum class HomeSection(val label: String) {
    OVERVIEW("首页"),
    DESTINY("命轮"),
    CHRONICLE("小传"),
}
