package org.melmevik.design.ui.components

import java.nio.file.Path

/** Cache key for [ImageCache]. */
internal data class ImageCacheKey(
  val path: Path,
  val maxWidth: Int,
  /** Last-modified time of the file, so a replaced file under the same [path] gets its own key. */
  val modified: Long
)
