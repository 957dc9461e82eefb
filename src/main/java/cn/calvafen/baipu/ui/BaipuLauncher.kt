/*
 * Creates the game controller once per persistence object and passes it to the root screen.
 */
package cn.calvafen.baipu.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cn.calvafen.baipu.GameController
import cn.calvafen.baipu.SessionPersistence

/** Remembers one GameController with a time-based seed and shows the app. */
@Composable
fun BaipuLauncher(persistence: SessionPersistence) {
    // Keyed by persistence, so a different persistence builds a new controller; the seed comes
    // from the clock at creation time.
    val controller = remember(persistence) { GameController(persistence, seedProvider = System::currentTimeMillis) }
    BaipuApp(controller)
}
