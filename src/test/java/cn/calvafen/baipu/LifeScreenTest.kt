/*
 * Plays the first moments of a life through the real UI, checking that an action's feedback, its
 * record's calendar date and the destiny screen all appear.
 */
package cn.calvafen.baipu

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Clicks the first node whose text contains the label, through its semantics action.
     */
    private fun tap(text: String) = rule.onAllNodesWithText(text, substring = true).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun fromTheStartALifeActsAndItsRecordsShowWithTheirCalendarDate() {
        rule.onNode(hasSetTextAction()).performTextReplacement("阿蒲")
        tap("择此签")
        tap("入世")
        tap("修行")
        rule.onNodeWithText("时间 +10日").assertExists()
        tap("手记")
        // The +10 days of the one action are expected to date the record 第1年第11日.
        rule.onNodeWithText("第1年第11日", substring = true).assertExists()
        tap("命轮")
        rule.onNodeWithText("【签】命签").assertExists()
    }
}
