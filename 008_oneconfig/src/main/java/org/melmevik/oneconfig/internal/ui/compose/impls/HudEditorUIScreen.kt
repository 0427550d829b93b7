package org.melmevik.oneconfig.internal.ui.compose.impls

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

/**
 * File-private logger, so output from this file carries the OneConfig/HudEditor name.
 */
private val LOGGER: Logger = LogManager.getLogger("OneConfig/HudEditor")
