/*
 * Immutable record of nine text fields describing one calamity; no field is validated, so blank
 * text is accepted.
 */
package cn.calvafen.baipu

internal data class CalamityPresentation(
    val id: String,
    val name: String,
    val seal: String,
    val verse: String,
    val burden: String,
    val counterweight: String,
    val proof: String,
    val achievement: String,
    val completionVerse: String
)
