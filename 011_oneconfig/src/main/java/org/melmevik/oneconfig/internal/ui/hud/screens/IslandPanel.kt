/*
 * Lists the island panel states: None, Library or Search.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

enum class IslandPanel { None, Library, Search }
