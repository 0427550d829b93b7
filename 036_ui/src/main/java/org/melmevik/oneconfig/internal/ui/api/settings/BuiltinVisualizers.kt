/*
 * Connects the built-in settings widgets to the public visualizer registry. Each register call
 * pairs the class of one nested Visualizer marker type with the internal object that draws
 * properties of that kind. Thirteen pairs are registered here, one for each marker class listed.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Visualizer

object BuiltinVisualizers {
    /**
     * The switch and checkbox entries map to separate objects that both render BooleanOption and
     * differ only in the style they pass.
     */
    fun register() {
        Visualizer.register(Visualizer.SwitchVisualizer::class.java, SwitchOptionVisualizer)
        Visualizer.register(Visualizer.CheckboxVisualizer::class.java, CheckboxOptionVisualizer)
        Visualizer.register(Visualizer.SliderVisualizer::class.java, SliderOptionVisualizer)
        Visualizer.register(Visualizer.NumberVisualizer::class.java, NumberOptionVisualizer)
        Visualizer.register(Visualizer.TextVisualizer::class.java, TextOptionVisualizer)
        Visualizer.register(Visualizer.DropdownVisualizer::class.java, DropdownOptionVisualizer)
        Visualizer.register(Visualizer.RadioVisualizer::class.java, RadioOptionVisualizer)
        Visualizer.register(Visualizer.ColorVisualizer::class.java, ColorOptionVisualizer)
        Visualizer.register(Visualizer.KeybindVisualizer::class.java, KeybindOptionVisualizer)
        Visualizer.register(Visualizer.ButtonVisualizer::class.java, ButtonOptionVisualizer)
        Visualizer.register(Visualizer.DraggableListVisualizer::class.java, DraggableListOptionVisualizer)
        Visualizer.register(Visualizer.MultiSelectDropdownVisualizer::class.java, MultiSelectDropdownOptionVisualizer)
        Visualizer.register(Visualizer.InfoVisualizer::class.java, InfoOptionVisualizer)
    }
}
