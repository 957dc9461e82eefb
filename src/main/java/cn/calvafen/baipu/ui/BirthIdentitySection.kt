/*
 * Two birth identity sections, each holding a fixed Chinese label string.
 */
package cn.calvafen.baipu.ui

internal enum class BirthIdentitySection(val label: String) {
    NAME("名姓"),
    FORM("形貌"),
}
