/*
 * Fixed set of three appearance options, each carrying a label, a one-character seal and a
 * description.
 */
package cn.calvafen.baipu

enum class CharacterAppearance(val label: String, val seal: String, val description: String) {
    PLAIN("素衣", "素", "素衣束发，颜色清淡，走在人群里并不惹眼。"),
    TRAVEL("轻装", "行", "短褐收袖，腰间束带，适合在山泽间行走。"),
    ELEGANT("青衫", "青", "青衫垂带，衣角压着一道若有若无的水纹。")
}
