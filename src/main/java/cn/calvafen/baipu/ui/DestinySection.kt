/*
 * Four destiny sections, listed in declaration order, each with a Chinese label.
 */
package cn.calvafen.baipu.ui

internal enum class DestinySection(val label: String) {
    WHEEL("命途"),
    STATS("五维"),
    ECHO("余响"),
    CALAMITY("劫数"),
}
