package org.melmevik.oneconfig.api.config.v1.migrate

import java.nio.file.Path
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles

/** File writes of migrations: UTF-8 text, written atomically, parent folders created. */
internal object MigrationFiles {
    fun write(path: Path, text: String) = AtomicFiles.write(path, text.toByteArray(Charsets.UTF_8))
}
