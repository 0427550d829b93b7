/*
 * Lists the three profile editor kinds: Rename, Clone and Icon.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal enum class ProfileEditor { Rename, Clone, Icon }
