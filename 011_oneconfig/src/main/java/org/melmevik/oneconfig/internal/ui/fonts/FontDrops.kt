/*
 * Process-wide holder of the drop targets that starts listening for platform file drops on the
 * first registration. The Compose scene local is looked up by reflection and is null when that
 * class or method is absent, which leaves targets to be judged by geometry and visibility alone.
 * Each drop is handed to the UI thread and dispatched there.
 */
@file:OptIn(androidx.compose.ui.InternalComposeUiApi::class)

package org.melmevik.oneconfig.internal.ui.fonts

import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.scene.ComposeScene
import java.nio.file.Path
import java.util.NoSuchElementException
import java.util.ServiceConfigurationError
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.platform.v1.ScreenPlatform

internal object FontDrops {

    val targets = FontDropTargets()

    val scenes: CompositionLocal<ComposeScene>? = try {
        val cls = Class.forName("androidx.compose.ui.scene.ComposeScene_skikoKt")
        @Suppress("UNCHECKED_CAST")
        cls.getMethod("getLocalComposeScene").invoke(null) as? CompositionLocal<ComposeScene>
    } catch (e: ReflectiveOperationException) {
        null
    } catch (e: LinkageError) {
        null
    }

    private var listening = false

    fun register(visible: () -> Boolean, onFiles: (List<Path>) -> Unit): FontDropTargets.Target {
        // If listen returns early on a lookup error, listening stays false and the next register
        // tries again.
        if (!listening) listen()
        return targets.register(visible, onFiles)
    }

    private fun listen() {
        val screen: ScreenPlatform = try {
            Platform.screen()!!
        } catch (e: NoSuchElementException) {
            return
        } catch (e: ServiceConfigurationError) {
            return
        }
        screen.addFileDropListener { paths, x, y ->
            screen.runOnUiThread { targets.dispatch(paths!!, x, y) }
        }
        listening = true
    }
}
