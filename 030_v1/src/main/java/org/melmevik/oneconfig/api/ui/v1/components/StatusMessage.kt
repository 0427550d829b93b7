/*
 * Keeps a deprecated public API working by wrapping a design-ui status message held in kit and
 * forwarding every read and call to it. NotificationType is converted to the kit's tone with toKit
 * and back with toOld. The class holds no state of its own, and its internal constructor means
 * instances come from this module, for example from rememberStatusMessage.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Stable
import org.melmevik.oneconfig.api.notifications.v1.NotificationType
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * An ephemeral status message. Show it from a handler with [show] and place [StatusText]
 * wherever it should appear.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.StatusMessage. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "StatusMessage",
        imports = ["org.melmevik.design.ui.components.StatusMessage"],
    ),
)
@ExperimentalOneConfigUiApi
@Stable
public class StatusMessage internal constructor(internal val kit: org.melmevik.design.ui.components.StatusMessage) {
    public val text: String? get() = kit.text
    /**
     * Reads kit.tone on each access and converts it back to NotificationType with toOld.
     */
    public val type: NotificationType get() = kit.tone.toOld()

    /**
     * Converts type to the kit's tone with toKit before forwarding; when no type is given, INFO is
     * used.
     */
    public fun show(text: String, type: NotificationType = NotificationType.INFO) {
        kit.show(text, type.toKit())
    }

    public fun clear() {
        kit.clear()
    }
}
