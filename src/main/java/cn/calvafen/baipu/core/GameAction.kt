/*
 * Describes an action with a duration, requirement conditions and effects, plus an optional
 * percent chance to draw an event from a pool.
 */
package cn.calvafen.baipu.core

data class GameAction(
    val id: String,
    val name: String,
    val kind: ActionKind,
    val duration: GameDuration,
    val requirements: List<Condition> = emptyList(),
    val effects: List<Effect> = emptyList(),
    val eventPoolId: String? = null,
    val eventChancePercent: Int = 0,
) {
    init {
        require(id.isNotBlank())
        require(name.isNotBlank())
        require(eventChancePercent in 0..100)
        // A pool with chance 0 is allowed, but a positive chance with no pool fails construction.
        require(eventPoolId != null || eventChancePercent == 0) {
            "An event chance requires an event pool."
        }
    }
}
