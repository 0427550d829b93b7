package org.melmevik.oneconfig.internal.ui.screens

/** Which profile-wide editor is being shown. */
internal enum class ProfileEditor { Rename, Clone, Icon, Keybind }
