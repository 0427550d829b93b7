/*
 * Maps each built-in Visualizer subtype, used as a Class key, to the singleton object that renders
 * it, by registering the pairs with Visualizer.register. Some go through registerEnabledAware,
 * which first records the visualizer in enabledAwareVisualizers and then registers it. The rest
 * are registered directly and never enter that collection. Only the keys listed in register get a
 * built-in renderer from this object.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.enabledAwareVisualizers

object BuiltinVisualizers {

    /**
     * Each line passes a Visualizer subtype's Class as the key and the matching Builtin object as
     * the renderer for that key.
     */
    fun register() {
        registerEnabledAware(Visualizer.SwitchVisualizer::class.java, BuiltinSwitchVisualizer)
        registerEnabledAware(Visualizer.CheckboxVisualizer::class.java, BuiltinCheckboxVisualizer)
        registerEnabledAware(Visualizer.SliderVisualizer::class.java, BuiltinSliderVisualizer)
        // Registered directly, so this visualizer is left out of enabledAwareVisualizers. The same
        // holds for every other plain Visualizer.register line below.
        Visualizer.register(Visualizer.RangeSliderVisualizer::class.java, BuiltinRangeSliderVisualizer)
        Visualizer.register(Visualizer.RangeNumberVisualizer::class.java, BuiltinRangeNumberVisualizer)
        Visualizer.register(Visualizer.InheritableSliderVisualizer::class.java, BuiltinInheritableSliderVisualizer)
        Visualizer.register(Visualizer.NumberChainVisualizer::class.java, BuiltinNumberChainVisualizer)
        registerEnabledAware(Visualizer.NumberVisualizer::class.java, BuiltinNumberVisualizer)
        registerEnabledAware(Visualizer.TextVisualizer::class.java, BuiltinTextVisualizer)
        Visualizer.register(Visualizer.TextListVisualizer::class.java, BuiltinTextListVisualizer)
        registerEnabledAware(Visualizer.ItemListVisualizer::class.java, BuiltinItemListVisualizer)
        registerEnabledAware(Visualizer.EffectListVisualizer::class.java, BuiltinEffectListVisualizer)
        registerEnabledAware(Visualizer.FileVisualizer::class.java, BuiltinFileVisualizer)
        Visualizer.register(Visualizer.FileListVisualizer::class.java, BuiltinFileListVisualizer)
        Visualizer.register(Visualizer.ColorListVisualizer::class.java, BuiltinColorListVisualizer)
        Visualizer.register(Visualizer.NumberListVisualizer::class.java, BuiltinNumberListVisualizer)
        Visualizer.register(Visualizer.SliderListVisualizer::class.java, BuiltinSliderListVisualizer)
        Visualizer.register(Visualizer.RangeSliderListVisualizer::class.java, BuiltinRangeSliderListVisualizer)
        Visualizer.register(Visualizer.RangeNumberListVisualizer::class.java, BuiltinRangeNumberListVisualizer)
        registerEnabledAware(Visualizer.DropdownVisualizer::class.java, BuiltinDropdownVisualizer)
        registerEnabledAware(Visualizer.RadioVisualizer::class.java, BuiltinRadioVisualizer)
        registerEnabledAware(Visualizer.ColorVisualizer::class.java, BuiltinColorVisualizer)
        registerEnabledAware(Visualizer.KeybindVisualizer::class.java, BuiltinKeybindVisualizer)
        registerEnabledAware(Visualizer.ButtonVisualizer::class.java, BuiltinButtonVisualizer)
        Visualizer.register(Visualizer.DraggableListVisualizer::class.java, BuiltinDraggableListVisualizer)
        registerEnabledAware(Visualizer.MultiSelectDropdownVisualizer::class.java, BuiltinMultiSelectDropdownVisualizer)
        Visualizer.register(Visualizer.InfoVisualizer::class.java, BuiltinInfoVisualizer)
    }

    // Tracks the visualizer as one that reads the local "option enabled" state, then registers it.
    private fun registerEnabledAware(type: Class<out Visualizer>, visualizer: Visualizer) {
        // Adding before registering means the visualizer is already listed as enabled-aware by the
        // time the registry can hand it out.
        enabledAwareVisualizers.add(visualizer)
        Visualizer.register(type, visualizer)
    }
}
