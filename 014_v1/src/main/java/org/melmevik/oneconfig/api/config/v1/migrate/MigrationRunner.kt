package org.melmevik.oneconfig.api.config.v1.migrate

import java.nio.file.Path
import org.jetbrains.annotations.ApiStatus

/**
 * The migration entry points called by the loader.
 */
@ApiStatus.Internal
object MigrationRunner {
    /**
     * Runs the profile's pending migrations when a profile folder is opened.
     */
    @JvmStatic
    fun profileOpened(folder: Path): Boolean = ConfigMigrations.runPending(folder, true)

    /**
     * Runs the profile's pending migrations before config files are loaded.
     */
    @JvmStatic
    fun beforeLoad(folder: Path): Boolean = ConfigMigrations.runPending(folder, false)
}
