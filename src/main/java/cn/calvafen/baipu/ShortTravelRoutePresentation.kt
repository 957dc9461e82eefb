/*
 * Immutable record pairing a route's text fields and progress fraction with one
 * ActionPresentation.
 */
package cn.calvafen.baipu

data class ShortTravelRoutePresentation(
    val id: String,
    val label: String,
    val seal: String,
    val progressLabel: String,
    val progressFraction: Float,
    val trailNote: String,
    val action: ActionPresentation
)
