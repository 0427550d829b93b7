package org.melmevik.oneconfig.api.ui.v1.components

import java.nio.file.Path

/** Filesystem identity used by the image cache. [modified] invalidates when the file changes. */
internal data class KitImageCacheKey(val path: Path, val maxWidth: Int, val modified: Long)
