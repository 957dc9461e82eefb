/*
 * Immutable encounter data holding both power values and its action options; only highRisk has a
 * default, false.
 */
package cn.calvafen.baipu

data class EncounterPresentation(
    val id: String,
    val chapter: String,
    val title: String,
    val body: String,
    val intent: String,
    val playerPower: Int,
    val enemyPower: Int,
    val quickResolve: Boolean,
    val special: Boolean,
    val highRisk: Boolean = false,
    val options: List<ActionPresentation>,
)
