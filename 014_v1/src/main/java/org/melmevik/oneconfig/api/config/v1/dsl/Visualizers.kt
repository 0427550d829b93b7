/*
 * Stores a visualizer class in a node's metadata under the VISUALIZER key, through the indexed set
 * operator imported with Node.
 */
package org.melmevik.oneconfig.api.config.v1.dsl

import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Node
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.api.config.v1.set

/** Sets the visualizer that draws this node. */
fun Node.setVisualizer(cls: Class<out Visualizer>) {
    this[MetaKeys.VISUALIZER] = cls
}
