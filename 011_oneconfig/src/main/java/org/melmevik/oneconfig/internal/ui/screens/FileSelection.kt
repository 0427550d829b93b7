/*
 * Wraps a single file path as an AWT Transferable that offers it only in the Java file-list
 * flavor, the form clipboard and drag-and-drop use for files.
 */
package org.melmevik.oneconfig.internal.ui.screens

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.nio.file.Path

internal class FileSelection(private val file: Path) : Transferable {
    override fun getTransferDataFlavors(): Array<DataFlavor?> = arrayOf(DataFlavor.javaFileListFlavor)
    override fun isDataFlavorSupported(flavor: DataFlavor): Boolean = flavor == DataFlavor.javaFileListFlavor
    override fun getTransferData(flavor: DataFlavor): Any {
        if (!isDataFlavorSupported(flavor)) {
            // Any other flavor is refused with this exception, as the Transferable contract
            // expects.
            throw UnsupportedFlavorException(flavor)
        }
        // A one-element list, since javaFileListFlavor data is a java.util.List of File.
        return listOf(file.toFile())
    }
}
