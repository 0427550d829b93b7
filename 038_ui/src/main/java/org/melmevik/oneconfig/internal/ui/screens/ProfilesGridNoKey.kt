/*
 * Key function that returns null for every input, whatever it receives.
 */
package org.melmevik.oneconfig.internal.ui.screens

private object ProfilesGridNoKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
