/*
 * Three chronicle detail views, with labels matching CareerDetail's ACHIEVEMENTS and PEOPLE.
 */
package cn.calvafen.baipu.ui

internal enum class ChronicleDetail(val label: String) {
    LIFE("生平"),
    ACHIEVEMENTS("题记"),
    PEOPLE("故人"),
}
