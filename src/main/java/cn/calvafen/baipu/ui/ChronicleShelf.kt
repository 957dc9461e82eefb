/*
 * Three chronicle shelves, each enum constant holding a fixed Chinese label.
 */
package cn.calvafen.baipu.ui

internal enum class ChronicleShelf(val label: String) {
    CURRENT("今世"),
    ARCHIVE("历世"),
    INDEX("总录"),
}
