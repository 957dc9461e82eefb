/*
 * Lists the three guide chapters, each paired with its Chinese label text.
 */
package cn.calvafen.baipu.ui

internal enum class GuideChapter(val label: String) {
    BEGINNINGS("起步"),
    CULTIVATION("修行"),
    WORLD("山水"),
}
