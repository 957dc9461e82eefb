/*
 * Immutable record bundling a route's id, text fields and one ActionPresentation.
 */
package cn.calvafen.baipu

data class SocialRoutePresentation(
    val id: String,
    val label: String,
    val seal: String,
    val paceLabel: String,
    val routeNote: String,
    val action: ActionPresentation
)
