package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
/** Common UI feedback sounds shared by Design components. */
public enum class UiSound {
	Click,
	Open,
	Close,
	SliderTick,
	/**
	 * Drag and resize each have paired start and end sounds.
	 */
	HudSelect,
	HudDragStart,
	HudDragEnd,
	HudResizeStart,
	HudResizeEnd,
}
