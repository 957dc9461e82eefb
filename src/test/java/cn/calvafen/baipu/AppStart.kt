/*
 * Drives the real app from the command line instead of asserting anything. Each step from the
 * `steps` property becomes a Compose test action on the launched activity, and the clock is
 * allowed to settle after each one. At the end the semantics tree's texts and a pixel capture of
 * the window are dumped for inspection, texts first, so both describe the same final screen.
 */
package cn.calvafen.baipu

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app: launches MainActivity under Robolectric (its host here), performs the steps in
 * the system property `steps` ("tap:TEXT" taps the first node showing TEXT, "type:TEXT" types into
 * the text field, "wait:MILLIS" advances the clock, "restart" recreates the activity; separated by
 * `;`), then prints the screen's texts and writes target/screen.png.
 * Run: mvn -B test -Dtest=AppStart -Dsteps="type:阿蒲;tap:入世"
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // A missing property becomes an empty string, whose single blank piece is filtered out, so
        // no steps run; "type:阿蒲;tap:入世" yields two steps.
        System.getProperty("steps").orEmpty().split(';').filter { it.isNotBlank() }.forEach { step ->
            val text = step.substringAfter(':')
            // A step with no colon, such as "restart", gives its whole text to both
            // substringBefore and substringAfter, so only the prefix chosen here matters.
            when (step.substringBefore(':')) {
                "tap" -> rule.onAllNodesWithText(text, substring = true).onFirst().performSemanticsAction(SemanticsActions.OnClick)
                "type" -> rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(text)
                "wait" -> rule.mainClock.advanceTimeBy(text.toLong())
                "restart" -> rule.activityRule.scenario.recreate()
                else -> error("Unknown step: $step")
            }
            // Lets recomposition settle so the next step finds the updated screen.
            rule.waitForIdle()
        }
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
                node.children.flatMap(::texts)
        // The unmerged tree keeps each child's text as its own line instead of folding it into its
        // parent.
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        val view = rule.activity.window.decorView
        rule.runOnUiThread {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
