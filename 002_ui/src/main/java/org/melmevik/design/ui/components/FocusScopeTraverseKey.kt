/*
 * A single shared key that tags focus-region nodes, so ancestor walks visit only those nodes.
 */
package org.melmevik.design.ui.components

internal object FocusScopeTraverseKey
