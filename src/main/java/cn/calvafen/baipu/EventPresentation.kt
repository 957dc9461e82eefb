/*
 * Immutable event text; isMajor defaults to false when omitted.
 */
package cn.calvafen.baipu

data class EventPresentation(
    val body: String,
    val isMajor: Boolean = false,
)
