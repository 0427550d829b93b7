/*
 * Connects each built-in visualizer kind, declared as a nested class of Visualizer, to a
 * composable that draws a Property with a matching settings option component. register() makes one
 * Visualizer.register call per kind. Each call passes the kind's Java class and an anonymous
 * Visualizer whose visualize wraps the property in an option-data object and hands it to the
 * component. Several kinds share one component and differ only in the style value they pass: two
 * boolean styles, five number styles, two number-list styles and three selection styles. No state
 * is kept in this object; what the registrations are used for is up to Visualizer.register.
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
import org.melmevik.oneconfig.internal.ui.components.settings.FileListOption
import org.melmevik.oneconfig.internal.ui.components.settings.FileOption
import org.melmevik.oneconfig.internal.ui.components.settings.InfoOption
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindOption
import org.melmevik.oneconfig.internal.ui.components.settings.NumberListOption
import org.melmevik.oneconfig.internal.ui.components.settings.NumberOption
import org.melmevik.oneconfig.internal.ui.components.settings.SelectionOption
import org.melmevik.oneconfig.internal.ui.components.settings.TextListOption
import org.melmevik.oneconfig.internal.ui.components.settings.TextOption

/**
 * A singleton with no fields, so register is its only entry point.
 */
object BuiltinVisualizers {
    /**
     * Every call builds new anonymous Visualizer objects, and what a repeated registration of the
     * same class does is decided by Visualizer.register. The first argument of each call is a
     * Class object for the nested type, not an instance of it.
     */
    fun register() {
        Visualizer.register(Visualizer.SwitchVisualizer::class.java, object : Visualizer {
            // @Composable is needed because the body calls composable option functions, so
            // visualize can only run inside a composition.
            @Composable
            override fun visualize(prop: Property<*>) {
                // Switch and Checkbox build the same BooleanOptionData from the property and
                // differ only in its Style, so both render through BooleanOption.
                BooleanOption(
                    BooleanOptionData(
                        prop,
                        BooleanOptionData.Style.Switch
                    )
                )
            }
        })

        Visualizer.register(Visualizer.CheckboxVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                BooleanOption(
                    BooleanOptionData(
                        prop,
                        BooleanOptionData.Style.Checkbox
                    )
                )
            }
        })

        Visualizer.register(Visualizer.SliderVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // The numeric kinds from here through NumberVisualizer all use NumberOption with
                // ConfiguredNumberOptionData. Only the Style constant selects the control: Slider
                // here, SliderRange, SliderInheritable, NumberChain and Numberfield in the next
                // four.
                NumberOption(
                    ConfiguredNumberOptionData(
                        prop,
                        ConfiguredNumberOptionData.Style.Slider
                    )
                )
            }
        })

        Visualizer.register(Visualizer.RangeSliderVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberOption(
                    ConfiguredNumberOptionData(
                        prop,
                        ConfiguredNumberOptionData.Style.SliderRange
                    )
                )
            }
        })

        Visualizer.register(Visualizer.InheritableSliderVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberOption(
                    ConfiguredNumberOptionData(
                            prop,
                        ConfiguredNumberOptionData.Style.SliderInheritable
                    )
                )
            }
        })

        Visualizer.register(Visualizer.NumberChainVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberOption(
                    ConfiguredNumberOptionData(
                        prop,
                        ConfiguredNumberOptionData.Style.NumberChain
                    )
                )
            }
        })

        Visualizer.register(Visualizer.NumberVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberOption(
                    ConfiguredNumberOptionData(
                        prop,
                        ConfiguredNumberOptionData.Style.Numberfield
                    )
                )
            }
        })

        Visualizer.register(Visualizer.TextVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // Both text kinds pass editMode = false by name. What that flag changes is decided
                // inside TextOptionData and TextListOptionData.
                TextOption(
                    TextOptionData(
                        property = prop,
                        editMode = false
                    )
                )
            }
        })

        Visualizer.register(Visualizer.TextListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                TextListOption(
                    TextListOptionData(
                        property = prop,
                        editMode = false,
                    )
                )
            }
        })

        Visualizer.register(Visualizer.FileVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // This kind needs nothing beyond the property, so its data object is built from
                // prop alone. The same holds for FileList, ColorList, Color, Keybind, Button,
                // DraggableList and Info.
                FileOption(
                    FileOptionData(
                        prop
                    )
                )
            }
        })

        Visualizer.register(Visualizer.FileListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // Passes the property by name where FileVisualizer passes it positionally. The
                // argument value is the same.
                FileListOption(
                    FileListOptionData(
                        property = prop
                    )
                )
            }
        })

        Visualizer.register(Visualizer.ColorListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                ColorListOption(
                    ColorListOptionData(
                        prop
                    )
                )
            }
        })

        Visualizer.register(Visualizer.NumberListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // NumberList and SliderList share NumberListOption. The named style argument,
                // Spinner here and Slider for SliderListVisualizer, is the only difference between
                // them.
                NumberListOption(
                    NumberListOptionData(
                        property = prop,
                        style = NumberListOptionData.Style.Spinner
                    )
                )
            }
        })

        Visualizer.register(Visualizer.SliderListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                NumberListOption(
                    NumberListOptionData(
                        property = prop,
                        style = NumberListOptionData.Style.Slider
                    )
                )
            }
        })

        Visualizer.register(Visualizer.DropdownVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // The dropdown kinds wrap a SelectionData holding lazy { "Not Set" }. The lambda
                // runs on the first read of the Lazy's value, and that result is reused
                // afterwards. Nothing here remembers the Lazy, so each run of visualize builds a
                // new one.
                SelectionOption(
                    SelectionOptionData(
                        prop,
                        SingleSelectStyle(SelectionData(lazy { "Not Set" }))
                    )
                )
            }
        })

        Visualizer.register(Visualizer.RadioVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // RadioSelectStyle is used as a value without constructor arguments and gets no
                // SelectionData, unlike the single-select and multi-select dropdown styles.
                SelectionOption(
                    SelectionOptionData(
                        prop,
                        RadioSelectStyle
                    )
                )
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
                // A keybind property is shown through KeybindOption, with its data built from the
                // property alone like the color and button kinds.
                KeybindOption(KeybindOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.ButtonVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                ButtonOption(
                    ButtonOptionData(
                        prop
                    )
                )
            }
        })

        Visualizer.register(Visualizer.DraggableListVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // DraggableListOption receives DraggableListOptionData built directly from the
                // property, with no style or mode argument.
                DraggableListOption(DraggableListOptionData(prop))
            }
        })

        Visualizer.register(Visualizer.MultiSelectDropdownVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // This has the same shape as DropdownVisualizer but uses MultiSelectStyle instead
                // of SingleSelectStyle. Both end in SelectionOption with an identical "Not Set"
                // SelectionData.
                SelectionOption(
                    SelectionOptionData(
                        prop,
                        MultiSelectStyle(SelectionData(lazy { "Not Set" }))
                    )
                )
            }
        })

        Visualizer.register(Visualizer.InfoVisualizer::class.java, object : Visualizer {
            @Composable
            override fun visualize(prop: Property<*>) {
                // This is the last registration. InfoOption receives InfoOptionData built from the
                // property, like the other kinds that take only the property.
                InfoOption(InfoOptionData(prop))
            }
        })
    }
}
