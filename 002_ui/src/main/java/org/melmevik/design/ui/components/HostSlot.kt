package org.melmevik.design.ui.components

/**
 * Identity token for one registered slot. Compared by object identity.
 */
class HostSlot(val owner: Any?)
