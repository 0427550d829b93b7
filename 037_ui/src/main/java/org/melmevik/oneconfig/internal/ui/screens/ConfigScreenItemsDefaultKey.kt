/*
 * Default key selector that ignores the entry and always yields null.
 */
package org.melmevik.oneconfig.internal.ui.screens

private val ConfigScreenItemsDefaultKey = { it: ConfigListEntry -> null }
