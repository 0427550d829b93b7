package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.components.ToggleRowDefaults as DesignToggleRowDefaults
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * Default values used by toggle rows.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ToggleRowDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("ToggleRowDefaults", "org.melmevik.design.ui.components.ToggleRowDefaults"),
)
/**
 * Every value is a getter rather than a stored field, so each read fetches the current design-ui
 * default instead of a copy. size is also converted to the old ControlSize type on each read.
 */
@ExperimentalOneConfigUiApi
public object ToggleRowDefaults {

    /**
     * The default [ControlSize] used for all toggle row controls.
     */
    val size: ControlSize get() = DesignToggleRowDefaults.size.toOld()

    /**
     * The default horizontal padding applied to the toggle row.
     */
    val horizontalPadding: Dp get() = DesignToggleRowDefaults.horizontalPadding

    /**
     * The default vertical padding applied to the toggle row.
     */
    val verticalPadding: Dp get() = DesignToggleRowDefaults.verticalPadding

    /**
     * The default spacing between the content elements within a toggle row.
     */
    val contentSpacing: Dp get() = DesignToggleRowDefaults.contentSpacing
}
