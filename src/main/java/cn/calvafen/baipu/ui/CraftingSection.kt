/*
 * Four crafting sections, listed in declaration order, each with a Chinese label.
 */
package cn.calvafen.baipu.ui

internal enum class CraftingSection(val label: String) {
    STUDY("研习"),
    SUPPLIES("备物"),
    ALCHEMY("丹炉"),
    FORGING("炼器"),
}
