/*
 * Maps a lazy-list index to the content type that contentType returns for that section.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

internal class HudLibraryItemContentType(
  private val contentType: (HudLibrarySection) -> Any?,
  private val items: List<HudLibrarySection>,
) : (Int) -> Any? {

  override fun invoke(index: Int): Any? = contentType(items[index])
}
