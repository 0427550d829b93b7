package org.melmevik.oneconfig.internal.ui.hud.screens

/** Default content type: every item gets null. */
internal object HudLibraryNullContentType : (Any?) -> Nothing? {

  /**
   * The item is ignored, so every item shares the same null content type.
   */
  override fun invoke(item: Any?): Nothing? = null
}
