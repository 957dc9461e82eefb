/*
 * Weighted event in a pool with conditions and effects; construction fails unless id, title and
 * pool are non-blank and weight positive.
 */
package cn.calvafen.baipu.core

data class StoryEvent(
    val id: String,
    val title: String,
    val poolId: String,
    val weight: Int,
    val conditions: List<Condition> = emptyList(),
    val effects: List<Effect> = emptyList(),
) {
    init {
        require(id.isNotBlank())
        require(title.isNotBlank())
        require(poolId.isNotBlank())
        require(weight > 0)
    }
}
