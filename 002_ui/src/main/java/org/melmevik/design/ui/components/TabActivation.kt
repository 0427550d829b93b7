package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * How a [TabBar] moves its selection. [Automatic] follows focus, so arrow keys both move between tabs
 * and choose them. [Manual] moves focus without selecting; selection waits for Space or Enter.
 */
@ExperimentalDesignUiApi
enum class TabActivation { Automatic, Manual }
