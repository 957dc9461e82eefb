/*
 * Holds one guide entry: its chapter, name, seal, verse and list of rule lines.
 */
package cn.calvafen.baipu.ui

internal data class GameGuideEntry(
    val id: String,
    val chapter: GuideChapter,
    val name: String,
    val seal: String,
    val verse: String,
    val rules: List<String>,
)
