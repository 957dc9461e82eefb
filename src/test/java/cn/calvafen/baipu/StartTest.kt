/*
 * Checks that the app opens on the birth screen and that a typed name survives recreating the
 * activity. It also checks that SessionStore falls back to its backup copy when the primary saved
 * value cannot be read.
 */
package cn.calvafen.baipu

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheBirthAndRestoresTheSavedSessionOnTheNextStart() {
        rule.onNodeWithText("入世").assertExists()
        rule.onNode(hasSetTextAction()).performTextReplacement("闻川")
        rule.activityRule.scenario.recreate()
        rule.onNode(hasSetTextAction()).assertExists()
        rule.onNodeWithText("闻川").assertExists()
    }

    @Test
    fun sessionStoreRecoversFromTheBackupWhenThePrimaryIsUnreadable() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val store = SessionStore(context)
        val first = GameController(store) { 1L }.apply { rename("甲") }.session
        // A second save with another name is expected to leave the first session as the backup.
        GameController(store) { 2L }.rename("乙")
        // commit writes synchronously, so the corrupt value is in place before load.
        context.getSharedPreferences("baipu_p1_session", 0).edit().putString("current", "broken").commit()
        assertEquals(first, store.load())
    }
}
