/*
 * Maps each marker class nested in Visualizer to a composable renderer that turns a Property into
 * a settings component. register() makes one Visualizer.register call per marker. Each call passes
 * the marker's Class object as the key and an anonymous Visualizer as the value. Each renderer
 * wraps the property in a matching OptionData holder and passes that holder to its component, so
 * the property is the renderer's only input. Nineteen markers are registered, and two components
 * each serve two markers, told apart by a Style value.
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
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindOption
import org.melmevik.oneconfig.internal.ui.components.settings.MultiSelectDropdownOption
import org.melmevik.oneconfig.internal.ui.components.settings.NumberListOption
import org.melmevik.oneconfig.internal.ui.components.settings.NumberOption
import org.melmevik.oneconfig.internal.ui.components.settings.RadioButtonOption
import org.melmevik.oneconfig.internal.ui.components.settings.SliderOption
import org.melmevik.oneconfig.internal.ui.components.settings.TextListOption
import org.melmevik.oneconfig.internal.ui.components.settings.TextOption

/**
 * The object has no initializer, so nothing is registered until register() is called.
 */
object BuiltinVisualizers {
    /**
     * Registers the built-in renderers in a fixed sequence. What a repeated call or an
     * already-used marker leads to is decided by Visualizer.register, not here.
     */
    fun register() {
        Visualizer.register(Visualizer.SwitchVisualizer::class.java, object : Visualizer {
            // visualize builds a new BooleanOptionData on every call without remember, so each
            // recomposition hands the component a fresh holder around the same property.
            @Composable override fun visualize(prop: Property<*>) = BooleanOption(
                BooleanOptionData(
                    prop,
                    BooleanOptionData.Style.Switch
                )
            )
        })
        // Uses the same component as the switch marker, and only the Style argument differs, so a
        // change to BooleanOption affects both markers.
        Visualizer.register(Visualizer.CheckboxVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = BooleanOption(
                BooleanOptionData(
                    prop,
                    BooleanOptionData.Style.Checkbox
                )
            )
        })
        // The slider, number and text markers pass only the property, so no range or format is
        // chosen at this point.
        Visualizer.register(Visualizer.SliderVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = SliderOption(SliderOptionData(prop))
        })
        Visualizer.register(Visualizer.NumberVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = NumberOption(NumberOptionData(prop))
        })
        Visualizer.register(Visualizer.TextVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = TextOption(TextOptionData(prop))
        })
        // Text, file and color lists each get their own component, unlike the two numeric list
        // markers below.
        Visualizer.register(Visualizer.TextListVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = TextListOption(TextListOptionData(prop))
        })
        Visualizer.register(Visualizer.FileVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = FileOption(FileOptionData(prop))
        })
        Visualizer.register(Visualizer.FileListVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = FileListOption(FileListOptionData(prop))
        })
        Visualizer.register(Visualizer.ColorListVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = ColorListOption(ColorListOptionData(prop))
        })
        // NumberListOption serves both numeric list markers. Spinner here and Slider in the next
        // registration are the only difference between them.
        Visualizer.register(Visualizer.NumberListVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) =
                NumberListOption(NumberListOptionData(prop, NumberListOptionData.Style.Spinner))
        })
        Visualizer.register(Visualizer.SliderListVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) =
                NumberListOption(NumberListOptionData(prop, NumberListOptionData.Style.Slider))
        })
        Visualizer.register(Visualizer.DropdownVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = DropdownOption(DropdownOptionData(prop))
        })
        // Radio and dropdown render through different components even though both take only the
        // property.
        Visualizer.register(Visualizer.RadioVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = RadioButtonOption(RadioButtonOptionData(prop))
        })
        Visualizer.register(Visualizer.ColorVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = ColorOption(ColorOptionData(prop))
        })
        Visualizer.register(Visualizer.KeybindVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = KeybindOption(KeybindOptionData(prop))
        })
        // ButtonOption gets the property like every other renderer, and what the button does is
        // left to ButtonOptionData and the component.
        Visualizer.register(Visualizer.ButtonVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = ButtonOption(ButtonOptionData(prop))
        })
        Visualizer.register(Visualizer.DraggableListVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = DraggableListOption(DraggableListOptionData(prop))
        })
        // Kept apart from DropdownOption, so the single-choice and multi-choice markers share no
        // rendering code through this object.
        Visualizer.register(Visualizer.MultiSelectDropdownVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = MultiSelectDropdownOption(MultiSelectDropdownOptionData(prop))
        })
        // A new marker follows the same pattern as this last registration: a holder built from the
        // property, passed to its component.
        Visualizer.register(Visualizer.InfoVisualizer::class.java, object : Visualizer {
            @Composable override fun visualize(prop: Property<*>) = InfoOption(InfoOptionData(prop))
        })
    }
}
