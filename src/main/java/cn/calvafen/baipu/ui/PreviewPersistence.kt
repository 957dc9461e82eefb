/*
 * Holds one session in memory only, so load returns the initial session or whichever session save
 * last replaced it with.
 */
package cn.calvafen.baipu.ui

import cn.calvafen.baipu.GameSession
import cn.calvafen.baipu.SessionPersistence

internal class PreviewPersistence(initial: GameSession?) : SessionPersistence {
    private var session: GameSession? = initial
    override fun load(): GameSession? = session
    override fun save(session: GameSession): Boolean {
        this.session = session
        // Storing in a field cannot fail, so save always reports success.
        return true
    }
}
