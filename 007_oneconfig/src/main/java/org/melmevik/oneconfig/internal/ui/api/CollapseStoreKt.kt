/*
 * Shared SLF4J logger that CollapseStore uses to report load and persist failures.
 */
package org.melmevik.oneconfig.internal.ui.api

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal val LOGGER: Logger = LoggerFactory.getLogger("OneConfig/UI")
