package org.melmevik.oneconfig.internal.ui.screens

import java.nio.file.Path

/**
 * Function reference so importProfileArchive fits where a (Path) -> Unit is expected.
 */
private val importProfileArchiveRef: (Path) -> Unit = ::importProfileArchive
