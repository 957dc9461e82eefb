/*
 * Holds one legacy entry's display text plus cultivation, insight and copper amounts, each
 * defaulting to zero.
 */
package cn.calvafen.baipu

data class LegacyPresentation(
    val id: String,
    val name: String,
    val seal: String,
    val source: String,
    val verse: String,
    val effect: String,
    val cultivation: Int = 0,
    val insight: Int = 0,
    val copper: Int = 0,
)
