/*
 * Entry activity that runs the game content check, enables edge-to-edge drawing, then composes the
 * themed launcher with a session store.
 */
package cn.calvafen.baipu

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.remember
import cn.calvafen.baipu.ui.BaipuLauncher
import cn.calvafen.baipu.ui.BaipuTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GameContent.requireValidContent()
        enableEdgeToEdge()
        setContent {
            // remember keeps one store across recompositions, and the store is built from the
            // application context rather than the activity.
            val persistence = remember { SessionStore(applicationContext) }
            BaipuTheme {
                BaipuLauncher(persistence)
            }
        }
    }
}
