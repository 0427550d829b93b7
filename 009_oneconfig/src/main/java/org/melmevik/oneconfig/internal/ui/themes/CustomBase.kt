/*
 * Enumerates three base choices: POLYFROSTED, POLYGLASS and MINECRAFT.
 */
package org.melmevik.oneconfig.internal.ui.themes

enum class CustomBase { POLYFROSTED, POLYGLASS, MINECRAFT }
