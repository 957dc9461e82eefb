/*
 * Immutable display data for one long journey stage, with its choices and a float progress value.
 */
package cn.calvafen.baipu

data class LongJourneyPresentation(
    val id: String,
    val destinationId: String,
    val destinationLabel: String,
    val seal: String,
    val stageLabel: String,
    val title: String,
    val body: String,
    val routeLabel: String,
    val progress: Float,
    val options: List<ActionPresentation>,
    val isActive: Boolean,
    val isComplete: Boolean = false
)
