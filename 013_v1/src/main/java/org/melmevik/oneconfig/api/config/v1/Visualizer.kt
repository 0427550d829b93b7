/*
 * Renders a configuration property through a swappable implementation chosen by class. Each nested
 * type implements visualize by fetching whatever Visualizer was stored in the companion's registry
 * under that nested type's own Class object, then passing the property on to it. The registry is
 * shared state inside the companion, so register must run before composition reaches a visualize
 * call, or that call draws nothing. The nested types act as keys plus forwarding stubs, while the
 * registered objects carry the actual Compose UI.
 */
package org.melmevik.oneconfig.api.config.v1

import androidx.compose.runtime.Composable

interface Visualizer {
    /**
     * Callable only from a composable context; prop is star-projected, so an implementation that
     * needs its value as a concrete type must check or cast it itself.
     */
    @Composable
    fun visualize(prop: Property<*>)

    /**
     * Every nested class repeats this shape: the lookup key is the stub's own Class, not the class
     * of the registered object. So a renderer registered under ButtonVisualizer::class.java serves
     * here even if its own type is unrelated. When nothing is registered, get returns null and the
     * call emits no UI.
     */
    class ButtonVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(ButtonVisualizer::class.java)?.visualize(prop)
        }
    }

    /**
     * The stubs hold no fields, so any two instances of the same stub forward to the same
     * registered renderer.
     */
    class ColorVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(ColorVisualizer::class.java)?.visualize(prop)
        }
    }

    class DropdownVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(DropdownVisualizer::class.java)?.visualize(prop)
        }
    }

    class KeybindVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(KeybindVisualizer::class.java)?.visualize(prop)
        }
    }

    class InfoVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(InfoVisualizer::class.java)?.visualize(prop)
        }
    }

    class DraggableListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(DraggableListVisualizer::class.java)?.visualize(prop)
        }
    }

    class MultiSelectDropdownVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(MultiSelectDropdownVisualizer::class.java)?.visualize(prop)
        }
    }

    class NumberVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(NumberVisualizer::class.java)?.visualize(prop)
        }
    }

    class RadioVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(RadioVisualizer::class.java)?.visualize(prop)
        }
    }

    class SliderVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(SliderVisualizer::class.java)?.visualize(prop)
        }
    }

    class RangeSliderVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(RangeSliderVisualizer::class.java)?.visualize(prop)
        }
    }

    /**
     * RangeNumberVisualizer and RangeSliderVisualizer are separate keys, so each needs its own
     * register call, unless the same object is passed for both.
     */
    class RangeNumberVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(RangeNumberVisualizer::class.java)?.visualize(prop)
        }
    }

    class RangeSliderListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(RangeSliderListVisualizer::class.java)?.visualize(prop)
        }
    }

    class RangeNumberListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(RangeNumberListVisualizer::class.java)?.visualize(prop)
        }
    }

    class InheritableSliderVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(InheritableSliderVisualizer::class.java)?.visualize(prop)
        }
    }

    class NumberChainVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(NumberChainVisualizer::class.java)?.visualize(prop)
        }
    }

    class SwitchVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(SwitchVisualizer::class.java)?.visualize(prop)
        }
    }

    class CheckboxVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(CheckboxVisualizer::class.java)?.visualize(prop)
        }
    }

    class TextVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(TextVisualizer::class.java)?.visualize(prop)
        }
    }

    class TextListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(TextListVisualizer::class.java)?.visualize(prop)
        }
    }

    class ItemListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(ItemListVisualizer::class.java)?.visualize(prop)
        }
    }

    class EffectListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(EffectListVisualizer::class.java)?.visualize(prop)
        }
    }

    class FileVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(FileVisualizer::class.java)?.visualize(prop)
        }
    }

    class FileListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(FileListVisualizer::class.java)?.visualize(prop)
        }
    }

    class ColorListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(ColorListVisualizer::class.java)?.visualize(prop)
        }
    }

    class NumberListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(NumberListVisualizer::class.java)?.visualize(prop)
        }
    }

    class SliderListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(SliderListVisualizer::class.java)?.visualize(prop)
        }
    }

    /**
     * Adding a new kind means a new nested class plus a matching register call, because nothing
     * maps a key to a renderer on its own.
     */
    class TreeListVisualizer : Visualizer {
        @Composable
        override fun visualize(prop: Property<*>) {
            get(TreeListVisualizer::class.java)?.visualize(prop)
        }
    }

    /**
     * Because the registry lives in the companion, every stub and every caller shares one map.
     */
    companion object {
        // Maps each visualizer type to the implementation it delegates to.
        private val registry = HashMap<Class<out Visualizer>, Visualizer>()

        fun register(cls: Class<out Visualizer>, impl: Visualizer) {
            // Registering again under the same key replaces the earlier renderer. Stubs pick up
            // the new one on their next visualize call, since they look it up each time rather
            // than keeping it.
            registry[cls] = impl
        }

        fun get(cls: Class<out Visualizer>): Visualizer? {
            // Returns null for a key that was never registered; the stubs above treat that as
            // nothing to draw.
            return registry[cls]
        }
    }
}
