/*
 * Offers two travel modes, NEARBY and LONG, each paired with its Chinese label.
 */
package cn.calvafen.baipu.ui

internal enum class TravelMode(val label: String) {
    NEARBY("近游"),
    LONG("远行"),
}
