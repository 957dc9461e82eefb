/*
 * Keeps the game session as encoded strings under a primary key and a backup key in private
 * SharedPreferences. load passes both strings to SessionCodec.recoverOrNull. save moves the old
 * primary string to backup only if it still decodes, then writes the new encoding, all in one
 * editor.
 */
package cn.calvafen.baipu

import android.content.Context

class SessionStore(context: Context) : SessionPersistence {
    private val preferences = context.applicationContext
        .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun load(): GameSession? =
        SessionCodec.recoverOrNull(
            preferences.getString(PRIMARY_KEY, null),
            preferences.getString(BACKUP_KEY, null)
        )

    override fun save(session: GameSession): Boolean {
        val encoded = SessionCodec.encode(session)
        val previous = preferences.getString(PRIMARY_KEY, null)
        val editor = preferences.edit()
        // Keep the last decodable session as a backup before overwriting it
        if (previous != null && SessionCodec.decodeOrNull(previous) != null) {
            editor.putString(BACKUP_KEY, previous)
        }
        // commit writes synchronously and returns false on failure, and save returns that result,
        // covering both edits.
        return editor.putString(PRIMARY_KEY, encoded).commit()
    }

    private companion object {
        const val PREFERENCES_NAME = "baipu_p1_session"
        const val PRIMARY_KEY = "current"
        const val BACKUP_KEY = "backup"
    }
}
