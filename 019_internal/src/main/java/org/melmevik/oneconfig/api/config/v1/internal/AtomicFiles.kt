package org.melmevik.oneconfig.api.config.v1.internal

import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

/**
 * Writes files so that readers (and a crash mid-write) see either the old content or the new, never a part: the bytes
 * go to a temporary file next to the target, which then replaces it.
 */
object AtomicFiles {
    @JvmStatic
    fun write(path: Path, bytes: ByteArray) {
        val target = path.toAbsolutePath()
        Files.createDirectories(target.parent)
        // a plain new file (not createTempFile, whose owner-only permissions would carry over to the target)
        val temp = target.resolveSibling("${target.fileName}.${System.nanoTime()}.tmp")
        try {
            Files.write(temp, bytes)
            try {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            } catch (e: AtomicMoveNotSupportedException) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING)
            }
        } finally {
            Files.deleteIfExists(temp)
        }
    }
}
