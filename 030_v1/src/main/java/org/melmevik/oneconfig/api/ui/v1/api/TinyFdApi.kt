package org.melmevik.oneconfig.api.ui.v1.api

import java.io.File
import java.nio.file.Path
import javax.swing.JFileChooser
import javax.swing.SwingUtilities
import javax.swing.filechooser.FileFilter

/**
 * The file and folder pickers the settings widgets and pages open: each call blocks until the picker is closed and
 * returns the chosen path, or null when it was cancelled. The pickers are the JDK's own (Swing's file chooser).
 */
interface TinyFdApi {
    /** Picks a file, starting at [initial] (a path, or null for the home folder), offering files matching [filterPatterns] ("*.json"). */
    fun openFileSelector(title: String, initial: String?, filterPatterns: Array<String>, filterName: String?): Path?

    /** Picks a folder, starting at [initial]. */
    fun openFolderSelector(title: String, initial: String?): Path?

    companion object {
        private val swing: TinyFdApi by lazy { SwingFileDialogs() }

        @JvmStatic
        fun getInstance(): TinyFdApi = swing
    }
}

private class SwingFileDialogs : TinyFdApi {
    override fun openFileSelector(title: String, initial: String?, filterPatterns: Array<String>, filterName: String?): Path? =
        choose(title, initial, JFileChooser.FILES_ONLY, filterPatterns.takeIf { it.isNotEmpty() }?.let { patterns ->
            val regexes = patterns.map { Regex(it.split("*").joinToString(".*") { part -> Regex.escape(part) }, RegexOption.IGNORE_CASE) }
            object : FileFilter() {
                override fun accept(f: File) = f.isDirectory || regexes.any { it.matches(f.name) }
                override fun getDescription() = filterName ?: patterns.joinToString(", ")
            }
        })

    override fun openFolderSelector(title: String, initial: String?): Path? =
        choose(title, initial, JFileChooser.DIRECTORIES_ONLY, null)

    private fun choose(title: String, initial: String?, mode: Int, filter: FileFilter?): Path? {
        var picked: Path? = null
        val show = Runnable {
            val chooser = JFileChooser(initial?.let { File(it).let { f -> if (f.isDirectory) f else f.parentFile } })
            chooser.dialogTitle = title
            chooser.fileSelectionMode = mode
            if (filter != null) chooser.fileFilter = filter
            initial?.let { File(it) }?.takeIf { it.isFile }?.let { chooser.selectedFile = it }
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) picked = chooser.selectedFile?.toPath()
        }
        if (SwingUtilities.isEventDispatchThread()) show.run() else SwingUtilities.invokeAndWait(show)
        return picked
    }
}
