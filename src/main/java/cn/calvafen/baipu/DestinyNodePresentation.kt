/*
 * Immutable destiny node data; prerequisiteId defaults to null when no prerequisite is passed.
 */
package cn.calvafen.baipu

data class DestinyNodePresentation(
    val id: String,
    val branch: DestinyBranch,
    val name: String,
    val verse: String,
    val effect: String,
    val cost: Int,
    val prerequisiteId: String? = null,
)
