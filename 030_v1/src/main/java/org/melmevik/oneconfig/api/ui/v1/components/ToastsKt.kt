/*
 * Keeps a ToastHost composable in this package that passes modifier, alignment, inPlace and margin
 * unchanged to the design-ui ToastHost. The JvmName sets the Java facade class name to ToastsKt.
 */
@file:JvmName("ToastsKt")

package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.components.ToastHost as DesignToastHost
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ToastHost. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "ToastHost(modifier = modifier, alignment = alignment, inPlace = inPlace, margin = margin)",
        "org.melmevik.design.ui.components.ToastHost",
    ),
)
/**
 * alignment and margin default to ToastDefaults values and inPlace defaults to false, and each
 * argument is passed on by name.
 */
@ExperimentalOneConfigUiApi
@Composable
fun ToastHost(
    modifier: Modifier = Modifier,
    alignment: Alignment = ToastDefaults.alignment,
    inPlace: Boolean = false,
    margin: Dp = ToastDefaults.margin,
) = DesignToastHost(modifier = modifier, alignment = alignment, inPlace = inPlace, margin = margin)
