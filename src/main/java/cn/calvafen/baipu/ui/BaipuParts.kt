/*
 * Provides the shared composables that the screens combine: a bordered card with optional image
 * and extra content, a full-screen overlay with its own scroll, a tab row and a chip-free option
 * button for an ActionPresentation. Colors come from shared constants such as SoftPaper,
 * PaperBorder, DeepPaper and MutedInk, so the look stays consistent across screens.
 */
package cn.calvafen.baipu.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.calvafen.baipu.ActionPresentation

/** The shared parts every screen is built from: a card, a tab row and an option button. */
@Composable
internal fun PaperCard(
    title: String,
    body: String? = null,
    @DrawableRes image: Int? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // Each card fills the width, with 6 dp above and below to space stacked cards.
    Card(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = SoftPaper),
        border = BorderStroke(1.dp, PaperBorder),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The image is decorative, so it has no content description; it is drawn at 64 dp
            // before the title.
            image?.let { Image(painterResource(it), contentDescription = null, modifier = Modifier.size(64.dp)) }
            Text(title, style = MaterialTheme.typography.titleMedium)
            body?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            // Caller content goes last, inside the same padded column, so it inherits the 6 dp
            // spacing.
            content()
        }
    }
}

/** Covers the screen (and takes its touches) while a fight, an ad or a tutorial is open. */
@Composable
internal fun Overlay(content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxSize(), color = DeepPaper) {
        // The overlay scrolls on its own, apart from the home column's scroll beneath it.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), content = content)
    }
}

@Composable
internal fun <T> BaipuTabs(entries: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    // indexOf gives -1 when selected is not in entries; it is clamped to 0, so the first tab is
    // then marked in the row.
    ScrollableTabRow(selectedTabIndex = entries.indexOf(selected).coerceAtLeast(0), edgePadding = 0.dp, containerColor = Paper) {
        entries.forEach { entry ->
            Tab(selected = entry == selected, onClick = { onSelect(entry) }, text = { Text(label(entry)) })
        }
    }
}

@Composable
internal fun OptionButton(option: ActionPresentation, enabled: Boolean = true, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth()) {
            Text(option.shortName, style = MaterialTheme.typography.labelLarge)
            Text(option.description, style = MaterialTheme.typography.bodyMedium)
            // Expected change and risk share one muted line, joined by a middle dot.
            Text("${option.expectedChange} · ${option.risk}", style = MaterialTheme.typography.labelMedium, color = MutedInk)
        }
    }
}
