/*
 * Binds each builtin Visualizer marker class to an anonymous Visualizer that draws a settings
 * property with a Compose component. Every binding follows the same path: the Property given to
 * visualize is wrapped in the matching option-data object, and that object is passed to the option
 * composable of the same kind. The object holds no state of its own; one call to register hands
 * all fifteen mappings to Visualizer.register, each keyed by its marker class. Two bindings share
 * one component and differ only in the style they pass.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption
import org.melmevik.oneconfig.internal.ui.components.settings.ButtonOption
import org.melmevik.oneconfig.internal.ui.components.settings.ColorOption
import org.melmevik.oneconfig.internal.ui.components.settings.DraggableListOption
import org.melmevik.oneconfig.internal.ui.components.settings.DropdownOption
import org.melmevik.oneconfig.internal.ui.components.settings.FileOption
import org.melmevik.oneconfig.internal.ui.components.settings.InfoOption
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindOption
import org.melmevik.oneconfig.internal.ui.components.settings.MultiSelectDropdownOption
import org.melmevik.oneconfig.internal.ui.components.settings.NumberOption
import org.melmevik.oneconfig.internal.ui.components.settings.RadioButtonOption
import org.melmevik.oneconfig.internal.ui.components.settings.SliderOption
import org.melmevik.oneconfig.internal.ui.components.settings.TextListOption
import org.melmevik.oneconfig.internal.ui.components.settings.TextOption

/**
 * Registers the builtin [Visualizer] implementations.
 */
internal object BuiltinVisualizers {
    /**
     * Calls Visualizer.register once per builtin marker class, fifteen times in order; nothing is
     * stored here, so a second call just repeats those calls, and what a repeated key does is left
     * to Visualizer.register.
     */
    fun register() {
        // The key is the marker's class object, not an instance of it, so each mapping is tied to
        // the Visualizer.SwitchVisualizer type itself.
        Visualizer.register(Visualizer.SwitchVisualizer::class.java, object : Visualizer {
            // Because visualize is composable, it can only be invoked from inside a Compose
            // composition.
            @Composable
            override fun visualize(prop: Property<*>) {
                // The property arrives as Property<*>, so its value type is not checked here; the
                // data wrapper receives it as is.
                BooleanOption(BooleanOptionData(prop, BooleanOptionData.Style.Switch))
            }
        })

        // The checkbox reuses BooleanOption; only the Style given to BooleanOptionData differs
        // from the switch binding above.
        Visualizer.register(Visualizer.CheckboxVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                BooleanOption(BooleanOptionData(prop, BooleanOptionData.Style.Checkbox))
            }
        })

        // The slider and number bindings pass the same kind of property to separate data and
        // component types, so how a property is shown depends on the marker class chosen for it,
        // not on its value type.
        Visualizer.register(Visualizer.SliderVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                SliderOption(SliderOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.NumberVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberOption(NumberOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.TextVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                TextOption(TextOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.TextListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                TextListOption(TextListOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.FileVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                FileOption(FileOptionData(prop))
            }
        })

        // This is the single-choice dropdown; the multi-select variant further down has its own
        // data and component types rather than reusing these.
        Visualizer.register(Visualizer.DropdownVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                DropdownOption(DropdownOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.RadioVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                RadioButtonOption(RadioButtonOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.ColorVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                ColorOption(ColorOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.KeybindVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                KeybindOption(KeybindOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.ButtonVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                ButtonOption(ButtonOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.DraggableListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                DraggableListOption(DraggableListOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.MultiSelectDropdownVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                MultiSelectDropdownOption(MultiSelectDropdownOptionData(prop))
            }
        })

        // The info binding takes the same path as the others, so even a property that is only
        // displayed has a data wrapper built from it.
        Visualizer.register(Visualizer.InfoVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                InfoOption(InfoOptionData(prop))
            }
        })
    }
}
