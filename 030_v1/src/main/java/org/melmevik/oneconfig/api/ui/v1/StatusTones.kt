package org.melmevik.oneconfig.api.ui.v1

import org.melmevik.design.ui.components.StatusTone
import org.melmevik.oneconfig.api.notifications.v1.NotificationType
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/** Converts an old [NotificationType] to the Kit [StatusTone]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
@InternalOneConfigUiApi
fun NotificationType.toStatusTone(): StatusTone = toKit()

/** Converts a Kit [StatusTone] to the old [NotificationType] it mirrors. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
@InternalOneConfigUiApi
fun StatusTone.toNotificationType(): NotificationType = toOld()
