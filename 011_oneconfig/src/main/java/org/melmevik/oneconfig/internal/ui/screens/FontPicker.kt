/*
 * The composables here build a theme screen's font controls: a compact select that also accepts
 * dropped font files, a line listing a slot's font problems, a size slider that commits only on
 * release, and buttons to open or rescan the fonts folder. Dropped paths go through
 * installDroppedFonts into UiFonts.install. Its callback hands the first installed family to the
 * caller and raises one error notification per failed file. Problems and install failures are both
 * turned into translated sentences by fontReasonText, which gets an empty string where no file or
 * family is known.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.nio.file.Path
import kotlin.io.path.absolutePathString
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.IconButtonStyle
import org.melmevik.design.ui.components.Select
import org.melmevik.design.ui.components.Slider
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.theme.FontProblem
import org.melmevik.design.ui.theme.FontProblemReason
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.fonts.fontFileDrop
import org.melmevik.oneconfig.internal.ui.themes.UiFonts
import kotlin.math.roundToInt

private val FontSelectWidth = 180.dp

private val FontSizeSliderWidth = 96.dp

private val FontSizeValueWidth = 36.dp

/**
 * Rows with no control of their own take the compact control height, so the empty-folder hint and
 * the slider row match the compact buttons beside them.
 */
private val FontRowHeight = ControlSize.Compact.height

/**
 * The slider range 0.75 to 1.25 split by this step gives ten intervals, so eleven stops, shown as
 * 75% through 125% in 5% steps.
 */
private const val FontSizeStep = 0.05f

@Composable
internal fun <T> FontSelect(
    selected: T,
    options: List<T>,
    onSelect: (T) -> Unit,
    label: (T) -> String,
    contentDescription: String,
    onDropped: (String) -> Unit,
) {
    // The select is fixed at FontSelectWidth and doubles as a drop target, so dropping files on it
    // installs them and selects a new family through onDropped.
    Select(
        selected = selected,
        options = options,
        onSelect = onSelect,
        modifier = Modifier
            .width(FontSelectWidth)
            .fontFileDrop(remember(onDropped) { { paths -> installDroppedFonts(paths, onDropped) } }),
        label = label,
        size = ControlSize.Compact,
        contentDescription = contentDescription,
    )
}

@Composable
internal fun FontProblems(slot: FontSlot) {
    val t = LocalTheme.current
    // Problems are turned into sentences before distinct, so two problems that read the same, such
    // as one file reported twice as missing, show once. The result is joined with spaces and cut
    // to two lines.
    val problems = UiFonts.problems(slot).map { problemText(it) }.distinct()
    // With no problems nothing is drawn, so the slot takes no space.
    if (problems.isEmpty()) return
    Text(
        text = problems.joinToString(" "),
        color = t.error,
        fontSize = t.typography.small.fontSize,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
internal fun FontSizeSlider(
    saved: Float,
    label: String,
    onCommit: (Float) -> Unit,
) {
    val t = LocalTheme.current
    // Local value while dragging; only handed to onCommit when the drag ends.
    var size by remember(saved) { mutableStateOf(saved) }
    Row(
        modifier = Modifier.height(FontRowHeight),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Slider(
            value = size,
            onValueChange = { size = UiFonts.clampSize(it) },
            modifier = Modifier.width(FontSizeSliderWidth),
            range = 0.75f..1.25f,
            step = FontSizeStep,
            size = ControlSize.Compact,
            contentDescription = translated("oneconfig.themes.fonts.size", "%s size", label),
            onValueChangeFinished = { onCommit(size) },
        )
        // The fraction is shown as a rounded percent, so 0.95 reads "95%". The fixed width keeps
        // the slider from shifting as the label changes length.
        Text(
            text = "${(size * 100).roundToInt()}%",
            color = t.textColorSecondary,
            fontSize = t.typography.small.fontSize,
            textAlign = TextAlign.End,
            maxLines = 1,
            modifier = Modifier.width(FontSizeValueWidth),
        )
    }
}

@Composable
internal fun FontFolderActions() {
    val t = LocalTheme.current
    FlexibleLayout(verticalSpacing = 8.dp, horizontalSpacing = 8.dp) {
        TextButton(
            text = translated("oneconfig.themes.fonts.open_folder", "Open fonts folder"),
            icon = "folder",
            onClick = ::openFontsFolder,
            size = ControlSize.Compact,
        )
        IconButton(
            icon = "refresh",
            contentDescription = translated("oneconfig.themes.fonts.rescan", "Rescan"),
            onClick = { UiFonts.rescan() },
            style = IconButtonStyle.Framed,
            size = ControlSize.Compact,
            tooltipPlacement = TooltipPlacement.AboveCenter,
        )
        // The drop hint shows only while UiFonts knows no families, and it wraps with the buttons
        // inside the flexible layout.
        if (UiFonts.families.isEmpty()) Row(
            modifier = Modifier.height(FontRowHeight),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = translated(
                    "oneconfig.themes.fonts.empty",
                    "Drop TTF, OTF or TTC files on a font picker or into the fonts folder.",
                ),
                color = t.textColorSecondary,
                fontSize = t.typography.small.fontSize,
            )
        }
    }
}

internal fun openFontsFolder() {
    // When the folder can't be opened, the error carries the folder's absolute path as its detail
    // so the user can find it by hand.
    if (!UiFonts.openFolder()) Notifications.error(
        translated("oneconfig.themes.fonts.open_failed", "Couldn't open the fonts folder"),
        UiFonts.folder.absolutePathString(),
    )
}

internal fun installDroppedFonts(paths: List<Path>, onFamily: (String) -> Unit) {
    UiFonts.install(paths) { result ->
        result.families.firstOrNull()?.let(onFamily)
        result.failures.forEach {
            // Failures have no family, so an empty family string is passed and only the file
            // appears in the message.
            Notifications.error(
                translated("oneconfig.themes.fonts.install_failed", "Couldn't add the font"),
                fontReasonText(it.reason, it.file, ""),
            )
        }
    }
}

// Keeps a picked family that isn't installed among the choices.
internal fun fontChoices(families: List<String>, picked: String?): List<String> =
    if (picked == null || picked in families) families else families + picked

/**
 * A missing file or family becomes an empty string. For CannotSave, an empty file selects the
 * no-folder message.
 */
private fun problemText(problem: FontProblem): String =
    fontReasonText(problem.reason, problem.file ?: "", problem.family ?: "")

/**
 * Each reason maps to one translated sentence with the file or family filled in. For example,
 * (CannotSave, "", "") gives "There's no fonts folder.", while the same reason with a file name
 * names that file.
 */
fun fontReasonText(reason: FontProblemReason, file: String, family: String): String = when (reason) {
    FontProblemReason.UnsupportedType ->
        translated("oneconfig.themes.fonts.problem.unsupported_type", "%s isn't a TTF, OTF or TTC font.", file)

    FontProblemReason.Missing -> translated("oneconfig.themes.fonts.problem.missing", "Can't find %s.", file)

    FontProblemReason.OutsideFolder ->
        translated("oneconfig.themes.fonts.problem.outside_folder", "%s points outside its folder.", file)

    FontProblemReason.Unreadable ->
        translated("oneconfig.themes.fonts.problem.unreadable", "%s isn't a working font.", file)

    // FamilyNotFound is the only case that uses the family instead of the file.
    FontProblemReason.FamilyNotFound -> translated("oneconfig.themes.fonts.problem.family_not_found", "Can't find the font %s.", family)

    FontProblemReason.CannotSave ->
        if (file.isEmpty()) translated("oneconfig.themes.fonts.problem.no_folder", "There's no fonts folder.")
        else translated("oneconfig.themes.fonts.problem.cannot_save", "Can't save %s to the fonts folder.", file)

    FontProblemReason.TooLarge ->
        translated("oneconfig.themes.fonts.problem.too_large", "%s is over 10 MB.", file)
}
