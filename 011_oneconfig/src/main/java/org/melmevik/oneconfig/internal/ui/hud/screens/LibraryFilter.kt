/*
 * Gives the two library filter choices, All or OnScreen.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

enum class LibraryFilter { All, OnScreen }
