/*
 * Defines the three bag sections, each carrying its display label.
 */
package cn.calvafen.baipu.ui

enum class BagSection(val label: String) {
    CARRIED("随身"),
    CRAFTING("炼制"),
    HOME("住处"),
}
