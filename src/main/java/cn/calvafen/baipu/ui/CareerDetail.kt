/*
 * Three career detail views, each paired with a fixed Chinese label.
 */
package cn.calvafen.baipu.ui

internal enum class CareerDetail(val label: String) {
    OVERVIEW("生涯"),
    ACHIEVEMENTS("题记"),
    PEOPLE("故人"),
}
