/*
 * Loads a GameSession that may be absent, and saves one while reporting success.
 */
package cn.calvafen.baipu

interface SessionPersistence {
    fun load(): GameSession?
    fun save(session: GameSession): Boolean
}
