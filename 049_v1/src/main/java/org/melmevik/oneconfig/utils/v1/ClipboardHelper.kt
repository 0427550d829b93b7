package org.melmevik.oneconfig.utils.v1

import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.util.ServiceLoader

/**
 * The system clipboard: through the [SdlClipboard] service while it is available, else through the desktop's
 * clipboard.
 */
object ClipboardHelper {
    private val sdl: SdlClipboard? by lazy {
        runCatching { ServiceLoader.load(SdlClipboard::class.java, SdlClipboard::class.java.classLoader).firstOrNull() }.getOrNull()
    }

    /** The clipboard's text, or null when it holds none (or cannot be read). */
    @JvmStatic
    fun getString(): String? {
        sdl?.takeIf { it.isAvailable }?.let { return it.string }
        return runCatching {
            Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as? String
        }.getOrNull()
    }

    /** Puts [text] on the clipboard. */
    @JvmStatic
    fun setString(text: String) {
        if (sdl?.takeIf { it.isAvailable }?.setString(text) == true) return
        runCatching { Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null) }
    }
}
