/*
 * Validation helper that returns the list unchanged when no two elements share an ID and throws
 * otherwise.
 */
package cn.calvafen.baipu.core

internal fun <T> List<T>.requireUniqueIds(id: (T) -> String): List<T> {
    require(distinctBy(id).size == size) {
        "Catalog contains duplicate IDs."
    }
    return this
}
