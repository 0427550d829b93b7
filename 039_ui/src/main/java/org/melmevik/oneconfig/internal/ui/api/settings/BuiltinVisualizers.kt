/*
 * Installs the built-in visualizers that turn a config Property into a Compose setting widget,
 * pairing each Visualizer subtype class with a singleton object that draws it. register() sends
 * each pair either straight to Visualizer.register or through registerEnabledAware, which also
 * puts the object into the shared enabledAwareVisualizers collection. It also hooks TreeList
 * changes so search data built from config documents is rebuilt after a tree list is edited.
 * Nothing here takes effect until register() is called.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.TreeList
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.enabledAwareVisualizers
import org.melmevik.oneconfig.internal.ui.search.ConfigDocumentSource
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus

object BuiltinVisualizers {
    /**
     * Each line maps one Visualizer subtype to its renderer: the type class is the lookup key and
     * the object is what gets drawn, so swapping an object here changes the widget for every
     * property of that type.
     */
    fun register() {
        registerEnabledAware(Visualizer.SwitchVisualizer::class.java, BuiltinVisualizersRegister1)
        registerEnabledAware(Visualizer.CheckboxVisualizer::class.java, BooleanVisualizer)
        registerEnabledAware(Visualizer.SliderVisualizer::class.java, BuiltinVisualizersRegister3)
        // Pairs registered through Visualizer.register directly, such as RangeSliderVisualizer
        // here and TextListVisualizer below, are never added to enabledAwareVisualizers.
        Visualizer.register(Visualizer.RangeSliderVisualizer::class.java, BuiltinVisualizersRegister4)
        Visualizer.register(Visualizer.RangeNumberVisualizer::class.java, BuiltinVisualizersRegister5)
        Visualizer.register(Visualizer.InheritableSliderVisualizer::class.java, BuiltinVisualizersRegister6)
        Visualizer.register(Visualizer.NumberChainVisualizer::class.java, BuiltinVisualizersRegister7)
        registerEnabledAware(Visualizer.NumberVisualizer::class.java, NumberOptionVisualizer)
        registerEnabledAware(Visualizer.TextVisualizer::class.java, TextOptionVisualizer)
        Visualizer.register(Visualizer.TextListVisualizer::class.java, BuiltinVisualizersRegister10)
        registerEnabledAware(Visualizer.ItemListVisualizer::class.java, BuiltinVisualizersRegister11)
        registerEnabledAware(Visualizer.EffectListVisualizer::class.java, BuiltinVisualizersRegister12)
        registerEnabledAware(Visualizer.FileVisualizer::class.java, BuiltinVisualizersRegister13)
        Visualizer.register(Visualizer.FileListVisualizer::class.java, FileListVisualizer)
        Visualizer.register(Visualizer.ColorListVisualizer::class.java, ColorListVisualizer)
        Visualizer.register(Visualizer.NumberListVisualizer::class.java, NumberListSpinnerVisualizer)
        Visualizer.register(Visualizer.SliderListVisualizer::class.java, NumberListSliderVisualizer)
        Visualizer.register(Visualizer.RangeSliderListVisualizer::class.java, RangeListSliderVisualizer)
        Visualizer.register(Visualizer.RangeNumberListVisualizer::class.java, RangeListSpinnerVisualizer)
        registerEnabledAware(Visualizer.DropdownVisualizer::class.java, BuiltinVisualizersRegister20)
        registerEnabledAware(Visualizer.RadioVisualizer::class.java, BuiltinVisualizersRegister21)
        registerEnabledAware(Visualizer.ColorVisualizer::class.java, BuiltinVisualizersRegister22)
        registerEnabledAware(Visualizer.KeybindVisualizer::class.java, BuiltinVisualizersRegister23)
        registerEnabledAware(Visualizer.ButtonVisualizer::class.java, BuiltinVisualizersRegister24)
        Visualizer.register(Visualizer.DraggableListVisualizer::class.java, BuiltinVisualizersRegister25)
        registerEnabledAware(Visualizer.MultiSelectDropdownVisualizer::class.java, BuiltinVisualizersRegister26)
        Visualizer.register(Visualizer.InfoVisualizer::class.java, BuiltinVisualizersRegister27)
        Visualizer.register(Visualizer.TreeListVisualizer::class.java, BuiltinVisualizersRegister28)

        // The listener ignores which tree list changed and invalidates the whole
        // ConfigDocumentSource in SearchCorpus on every change.
        TreeList.addChangeListener {
            // Notify the corpus if a tree list is modified
            SearchCorpus.invalidate(ConfigDocumentSource)
        }
    }

    /**
     * Works like Visualizer.register but also adds the object to enabledAwareVisualizers; the add
     * runs first, so the object is already in that collection when its type becomes registered.
     */
    private fun registerEnabledAware(type: Class<out Visualizer>, visualizer: Visualizer) {
        enabledAwareVisualizers.add(visualizer)
        Visualizer.register(type, visualizer)
    }
}
