package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.api.TinyFdApi
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * The content of the add card: a plus icon with the title and hint, and a button
 * that hands [onPicked] a file selector for picking a mod jar.
 */
@Composable
private fun FileSource(theme: UITheme, onPicked: (() -> String?) -> Unit) {
    AddCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon("plus", theme.textColor, Modifier.size(32.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    translated("oneconfig.page.hotwire.add.title", "Add or update a mod"),
                    color = theme.textColor,
                    fontSize = 18.sp,
                )
                Text(
                    translated(
                        "oneconfig.page.hotwire.add.hint",
                        "Pick a mod jar. Hotwire shows what it would change before anything happens, and updates the mod if it's already installed.",
                    ),
                    color = theme.textColorSecondary,
                    fontSize = 13.sp,
                )
            }
        }
        Row {
            // remember(onPicked) keeps the same click lambda across recompositions and builds a
            // new one only when onPicked changes, so the button is not handed a fresh handler on
            // every redraw.
            TextButton(
                text = translated("oneconfig.page.hotwire.add.pick", "Choose a mod jar"),
                iconName = "folder",
                onClick = remember(onPicked) {
                    {
                        // The selector itself is run by the receiver of onPicked
                        onPicked {
                            // The dialog title reuses the button's translation key, so both show
                            // the same text. The filter offers only *.jar patterns, labelled with
                            // its own key. The selector's String? result goes straight back to
                            // whoever invokes the function passed to onPicked.
                            TinyFdApi.getInstance().openFileSelector(
                                translated("oneconfig.page.hotwire.add.pick", "Choose a mod jar"),
                                null,
                                arrayOf("*.jar"),
                                translated("oneconfig.page.hotwire.add.pick_filter", "Mod jars"),
                            )
                        }
                    }
                },
                style = ControlStyle.Primary,
            )
        }
    }
}
