/*
 * Resolves a PageText to display text: the platform translation for its key when one exists, else
 * its fallback; the composable form just delegates.
 */
package org.melmevik.oneconfig.api.ui.v1.page

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

fun PageText.translate(): String {
    val mapKey = key ?: return fallback
    // A missing translation and any exception thrown by the lookup both become null here, so
    // either case returns fallback.
    return runCatching {
        val i18n = Platform.i18n()
        if (i18n.hasTranslation(mapKey)) i18n.translateString(mapKey) else null
    }.getOrNull() ?: fallback
}

@Composable
@ExperimentalOneConfigUiApi
fun PageText.resolve(): String = translate()
