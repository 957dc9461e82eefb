/*
 * Fixed set of three gender options, each carrying only a display label.
 */
package cn.calvafen.baipu

enum class CharacterGender(val label: String) {
    WOMAN("女身"),
    MAN("男身"),
    UNBOUND("不拘")
}
