/*
 * Puts the program's built-in Compose renderers into the shared Visualizer registry. Each renderer
 * is keyed by a visualizer marker class. Each one wraps the incoming Property in an option-data
 * object and hands that object to one settings composable. The registration happens only when
 * register() runs, so these pairings are absent from the registry through this code until then.
 * Some composables are reused for several keys, and the data object's style argument or the chosen
 * composable is what sets those entries apart.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption
import org.melmevik.oneconfig.internal.ui.components.settings.ButtonOption
import org.melmevik.oneconfig.internal.ui.components.settings.ColorListOption
import org.melmevik.oneconfig.internal.ui.components.settings.ColorOption
import org.melmevik.oneconfig.internal.ui.components.settings.DraggableListOption
import org.melmevik.oneconfig.internal.ui.components.settings.DropdownOption
import org.melmevik.oneconfig.internal.ui.components.settings.FileListOption
import org.melmevik.oneconfig.internal.ui.components.settings.FileOption
import org.melmevik.oneconfig.internal.ui.components.settings.InfoOption
import org.melmevik.oneconfig.internal.ui.components.settings.InheritableNumberOption
import org.melmevik.oneconfig.internal.ui.components.settings.ItemListOption
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindOption
import org.melmevik.oneconfig.internal.ui.components.settings.MultiSelectDropdownOption
import org.melmevik.oneconfig.internal.ui.components.settings.NumberChainOption
import org.melmevik.oneconfig.internal.ui.components.settings.NumberListOption
import org.melmevik.oneconfig.internal.ui.components.settings.NumberOption
import org.melmevik.oneconfig.internal.ui.components.settings.NumberTextOption
import org.melmevik.oneconfig.internal.ui.components.settings.RadioOption
import org.melmevik.oneconfig.internal.ui.components.settings.RangeNumberOption
import org.melmevik.oneconfig.internal.ui.components.settings.StringListOption
import org.melmevik.oneconfig.internal.ui.components.settings.StringOption

/**
 * A stateless singleton whose only job is to fill the registry, so calling register() is what
 * makes the built-in visualizers available.
 */
object BuiltinVisualizers {
    /**
     * Makes one Visualizer.register call per marker class, 23 in all. Each pairs the marker's Java
     * Class with an anonymous Visualizer whose visualize builds the data object fresh on every
     * composition.
     */
    fun register() {
        // The key is the Java Class object of the marker type, not an instance, so lookups must
        // use the same class reference.
        Visualizer.register(Visualizer.SwitchVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // The same BooleanOption composable serves both the switch and checkbox keys; only
                // the Style passed in BooleanOptionData differs (Switch here).
                BooleanOption(
                    BooleanOptionData(
                        prop, BooleanOptionData.Style.Switch
                    )
                )
            }
        })

        // Same rendering path as the switch entry, with the data object carrying Style.Checkbox
        // instead.
        Visualizer.register(Visualizer.CheckboxVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                BooleanOption(
                    BooleanOptionData(prop, BooleanOptionData.Style.Checkbox)
                )
            }
        })

        // The slider and the plain number entry below both build NumberOptionData from the
        // property. The slider draws it with NumberOption, while the number entry uses
        // NumberTextOption.
        Visualizer.register(Visualizer.SliderVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberOption(
                    NumberOptionData(prop)
                )
            }
        })

        // A range slider gets its own data type, RangeNumberOptionData, instead of reusing
        // NumberOptionData.
        Visualizer.register(Visualizer.RangeSliderVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                RangeNumberOption(
                    RangeNumberOptionData(prop)
                )
            }
        })

        Visualizer.register(Visualizer.InheritableSliderVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // The type argument is given explicitly as Number, because prop is star-projected
                // and offers no element type to infer from.
                InheritableNumberOption(
                    InheritableNumberOptionData<Number>(prop)
                )
            }
        })

        // Number chains have a dedicated data class and composable, separate from the single-value
        // number entries.
        Visualizer.register(Visualizer.NumberChainVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberChainOption(
                    NumberChainOptionData(prop)
                )
            }
        })

        // Reuses NumberOptionData from the slider entry but renders it through NumberTextOption
        // instead of NumberOption.
        Visualizer.register(Visualizer.NumberVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberTextOption(
                    NumberOptionData(prop)
                )
            }
        })

        // Single text values go to StringOption, while the entry below handles lists of strings
        // with its own data type.
        Visualizer.register(Visualizer.TextVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                StringOption(
                    StringOptionData(prop)
                )
            }
        })

        Visualizer.register(Visualizer.TextListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                StringListOption(
                    StringListOptionData(prop)
                )
            }
        })

        // Generic item lists are wired separately from the string, file, color and number list
        // entries.
        Visualizer.register(Visualizer.ItemListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                ItemListOption(
                    ItemListOptionData(prop)
                )
            }
        })

        // File and file-list entries follow the same split as text and text-list: one data class
        // and composable per shape.
        Visualizer.register(Visualizer.FileVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                FileOption(
                    FileOptionData(prop)
                )
            }
        })

        Visualizer.register(Visualizer.FileListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                FileListOption(
                    FileListOptionData(prop)
                )
            }
        })

        // Color lists have their own entry, distinct from the single ColorOption registered
        // further down.
        Visualizer.register(Visualizer.ColorListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                ColorListOption(
                    ColorListOptionData(prop)
                )
            }
        })

        // The number list and slider list entries share NumberListOption. Only the Style differs:
        // Spinner here, Slider in the next entry.
        Visualizer.register(Visualizer.NumberListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberListOption(
                    NumberListOptionData(prop, NumberListOptionData.Style.Spinner)
                )
            }
        })

        // Identical to the number list entry except that NumberListOptionData receives
        // Style.Slider.
        Visualizer.register(Visualizer.SliderListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberListOption(
                    NumberListOptionData(prop, NumberListOptionData.Style.Slider)
                )
            }
        })

        // Dropdown and radio are separate registrations with separate data classes, even though
        // both render a choice among options.
        Visualizer.register(Visualizer.DropdownVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                DropdownOption(
                    DropdownOptionData(prop)
                )
            }
        })

        Visualizer.register(Visualizer.RadioVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                RadioOption(
                    RadioOptionData(prop)
                )
            }
        })

        // Single color values go to ColorOption, as opposed to the ColorListOption entry above.
        Visualizer.register(Visualizer.ColorVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                ColorOption(
                    ColorOptionData(prop)
                )
            }
        })

        // Keybind properties are drawn by KeybindOption through KeybindOptionData.
        Visualizer.register(Visualizer.KeybindVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                KeybindOption(
                    KeybindOptionData(prop)
                )
            }
        })

        // The button entry also receives the Property and wraps it in ButtonOptionData, like every
        // value-holding entry.
        Visualizer.register(Visualizer.ButtonVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                ButtonOption(
                    ButtonOptionData(prop)
                )
            }
        })

        // Draggable lists get their own data class and composable, apart from the other list
        // entries.
        Visualizer.register(Visualizer.DraggableListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                DraggableListOption(
                    DraggableListOptionData(prop)
                )
            }
        })

        // Multi-select dropdowns are registered separately from the single-choice
        // DropdownVisualizer entry.
        Visualizer.register(Visualizer.MultiSelectDropdownVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                MultiSelectDropdownOption(
                    MultiSelectDropdownOptionData(prop)
                )
            }
        })

        // The last registration also wraps the property, here in InfoOptionData, following the
        // same one-data-object-per-composable pattern as every other entry.
        Visualizer.register(Visualizer.InfoVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                InfoOption(
                    InfoOptionData(prop)
                )
            }
        })
    }
}
