@file:JvmName("DesignUiKt")

package org.melmevik.design.ui.host

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import org.melmevik.design.ui.InternalDesignUiApi

/** The ambient [PolyHost]; read it through [DesignUi.current]. */
@InternalDesignUiApi
val LocalPolyHost: ProvidableCompositionLocal<PolyHost?> = staticCompositionLocalOf<PolyHost?> { null }
