package cn.calvafen.baipu

/**
 * Private at top level, so only code in this file can use it.
 */
private data class TutorialRoute(
    val tutorialId: String,
    val tab: LifeTab
)
