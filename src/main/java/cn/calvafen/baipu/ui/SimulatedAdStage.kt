/*
 * Has two stages, PLAYING and READY, and no label, unlike the section enums.
 */
package cn.calvafen.baipu.ui

internal enum class SimulatedAdStage {
    PLAYING,
    READY,
}
