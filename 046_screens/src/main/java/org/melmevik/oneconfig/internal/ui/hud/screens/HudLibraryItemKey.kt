package org.melmevik.oneconfig.internal.ui.hud.screens

/** Maps a lazy-list index to the key of the section at that index. */
internal class HudLibraryItemKey(
  private val key: (HudLibrarySection) -> Any,
  private val items: List<HudLibrarySection>,
) : (Int) -> Any {

  /**
   * An index outside items throws, and Compose rejects duplicate keys from key.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
