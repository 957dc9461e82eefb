/*
 * Display data for the current realm and its progress; the progress fraction is nullable.
 */
package cn.calvafen.baipu

data class RealmProgressPresentation(
    val currentRealm: String,
    val seal: String,
    val progressLabel: String,
    val progressFraction: Float?,
    val nextStage: String,
    val guidance: String
)
