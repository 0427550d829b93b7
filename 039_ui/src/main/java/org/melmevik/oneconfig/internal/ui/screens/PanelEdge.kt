/*
 * Lists the four panel edges as fixed enum values.
 */
package org.melmevik.oneconfig.internal.ui.screens

enum class PanelEdge { Left, Right, Top, Bottom }
