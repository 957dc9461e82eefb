/*
 * Defines three branches, each carrying a display label, a one-character seal and a line of verse,
 * all set in the constructor.
 */
package cn.calvafen.baipu

enum class DestinyBranch(val label: String, val seal: String, val verse: String) {
    FATE(
        label = "命签",
        seal = "签",
        verse = "多照一重来处，也多认一分异兆。",
    ),
    PROVISIONS(
        label = "行装",
        seal = "囊",
        verse = "前尘留物不留宝，只替后来添一分从容。",
    ),
    INNER_LIGHT(
        label = "心灯",
        seal = "灯",
        verse = "旧悟不代今生修行，只在起步时照亮几尺。",
    ),
}
