/*
 * One title piece: text of any type, optionally linked to a config route.
 */
package org.melmevik.oneconfig.internal.ui.components

import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute

internal data class TitleSegment(val text: Any, val route: ModConfigRoute? = null)
