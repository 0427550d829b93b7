/*
 * One laid-out line: its styled runs and their total width.
 */
package org.melmevik.oneconfig.api.hud.v1

internal class LaidLine(val runs: List<LaidRun>, val width: Float)
