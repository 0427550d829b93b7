package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

/** The themes page, the start destination of [ThemesGraph]. */
@Serializable
data object ThemesRoute
