/*
 * Display data for one relationship entry; beatId is nullable and options default to empty.
 */
package cn.calvafen.baipu

data class RelationshipPresentation(
    val beatId: String?,
    val personName: String,
    val role: String,
    val stage: String,
    val title: String,
    val body: String,
    val memory: String,
    val options: List<ActionPresentation> = emptyList()
)
