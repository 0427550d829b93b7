/*
 * Connects each built-in visualizer kind to the object that draws it. register() calls
 * Visualizer.register once per kind, passing the kind's Class as the key and one
 * BuiltinVisualizersRegister object as the renderer. Each of those objects wraps the given
 * property in an option-data object and hands it to one settings composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Visualizer

object BuiltinVisualizers {
    /**
     * Makes fourteen calls with fourteen distinct kind classes, each paired with the object whose
     * number matches its position. Adding a kind therefore needs both a new numbered object and a
     * new line here.
     */
    fun register() {
        Visualizer.register(Visualizer.SwitchVisualizer::class.java, BuiltinVisualizersRegister1)
        Visualizer.register(Visualizer.CheckboxVisualizer::class.java, BuiltinVisualizersRegister2)
        Visualizer.register(Visualizer.SliderVisualizer::class.java, BuiltinVisualizersRegister3)
        Visualizer.register(Visualizer.NumberVisualizer::class.java, BuiltinVisualizersRegister4)
        Visualizer.register(Visualizer.TextVisualizer::class.java, BuiltinVisualizersRegister5)
        Visualizer.register(Visualizer.FileVisualizer::class.java, BuiltinVisualizersRegister6)
        Visualizer.register(Visualizer.DropdownVisualizer::class.java, BuiltinVisualizersRegister7)
        Visualizer.register(Visualizer.RadioVisualizer::class.java, BuiltinVisualizersRegister8)
        Visualizer.register(Visualizer.ColorVisualizer::class.java, BuiltinVisualizersRegister9)
        Visualizer.register(Visualizer.KeybindVisualizer::class.java, BuiltinVisualizersRegister10)
        Visualizer.register(Visualizer.ButtonVisualizer::class.java, BuiltinVisualizersRegister11)
        Visualizer.register(Visualizer.DraggableListVisualizer::class.java, BuiltinVisualizersRegister12)
        Visualizer.register(Visualizer.MultiSelectDropdownVisualizer::class.java, BuiltinVisualizersRegister13)
        Visualizer.register(Visualizer.InfoVisualizer::class.java, BuiltinVisualizersRegister14)
    }
}
