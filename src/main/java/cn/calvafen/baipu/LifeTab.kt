package cn.calvafen.baipu

/**
 * Destination identifiers for the five panes of the life view.
 */
enum class LifeTab {
    /**
     * Reordering these changes ordinal values and entries order seen by callers.
     */
    JOURNEY,
    STORIES,
    CHARACTER,
    BAG,
    JOURNAL,
}
