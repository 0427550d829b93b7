package org.melmevik.design.ui.internal.fonts

import java.nio.file.Path
import org.melmevik.design.ui.theme.FontFace

/** One font file found during a scan: where it is, which face it is, and how to register it. */
internal class ScannedFile(
    val path: Path,
    val label: String,
    val key: FileKey,
    val info: FaceInfo,
) {
    /** A [FontFace] for this file, registered under the key for [pixel]. */
    fun face(pixel: Boolean = false): FontFace = FontFace(
        file = path,
        family = info.family,
        weight = info.renderWeight,
        italic = info.italic,
        weights = info.axis?.let { it.min..it.max },
        key = key.registration(pixel),
    )
}
