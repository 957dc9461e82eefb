/*
 * Binds an intent kind to its display texts and to one strong and one neutral move.
 */
package cn.calvafen.baipu

internal data class CombatIntentPresentation(
    val kind: CombatIntentKind,
    val title: String,
    val body: String,
    val strongMove: CombatMove,
    val neutralMove: CombatMove,
    val advantageBody: String,
    val setbackBody: String,
)
