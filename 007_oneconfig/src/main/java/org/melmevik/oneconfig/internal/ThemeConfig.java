/*
 * Holds the OneConfig interface appearance settings as static fields saved in themes.json, and
 * pushes their values into the shell appearance, UI scale, pixel grid, sound, glass tint, palette
 * accent and motion subsystems. The initialize method resets a few included values while no tree
 * is loaded, lets the superclass load the file, then registers visibility rules and change
 * callbacks. The onInitialized method receives the loaded tree, moves old keys from oneconfig.json
 * if that has not been done yet, then applies every stored value. Static helpers let other code
 * change the hidden included values, either through the loaded property followed by a save or
 * straight into the static field. The constructor sets INSTANCE, and the helpers read it.
 */
package org.melmevik.oneconfig.internal;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.melmevik.compose.render.PolyColor;
import org.melmevik.oneconfig.api.config.v1.Config;
import org.melmevik.oneconfig.api.config.v1.ConfigManager;
import org.melmevik.oneconfig.api.config.v1.Node;
import org.melmevik.oneconfig.api.config.v1.Property;
import org.melmevik.oneconfig.api.config.v1.Tree;
import org.melmevik.oneconfig.api.config.v1.annotations.Color;
import org.melmevik.oneconfig.api.config.v1.annotations.Dropdown;
import org.melmevik.oneconfig.api.config.v1.annotations.Include;
import org.melmevik.oneconfig.api.config.v1.annotations.Slider;
import org.melmevik.oneconfig.api.config.v1.annotations.Switch;
import org.melmevik.oneconfig.internal.ui.components.AnimationsMotionScale;
import org.melmevik.oneconfig.internal.ui.components.ReducedMotion;
import org.melmevik.oneconfig.internal.ui.shell.ShellAppearance;
import org.melmevik.oneconfig.internal.ui.shell.ShellController;
import org.melmevik.oneconfig.internal.ui.sound.SoundThemeSelection;
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent;
import org.melmevik.oneconfig.internal.ui.sound.UiSounds;
import org.melmevik.oneconfig.internal.ui.themes.GlassTint;
import org.melmevik.oneconfig.internal.ui.themes.PaletteAccent;
import org.melmevik.oneconfig.internal.ui.themes.PrefsSync;
import org.melmevik.oneconfig.internal.ui.themes.ProviderKt;
import org.melmevik.oneconfig.internal.ui.themes.ReduceTransparency;

/**
 * Every setting is a static field, so all instances share one set of values, and INSTANCE points
 * to the most recently constructed one.
 */
public class ThemeConfig extends Config {

    private final static Logger LOGGER = LogManager.getLogger("OneConfig/Themes");
    /**
     * File name of the older preferences config, resolved against the active config folder during
     * migration.
     */
    private static final String PREFERENCES_ID = "oneconfig.json";
    // Keys that used to live in oneconfig.json; copied into themes.json once by migrateFromPreferences
    private static final String[] MOVED_FROM_PREFERENCES = {
        "uiScale", "pixelGrid", "pageOpacity", "sidebarOpacity", "glowOpacity", "enableBackgroundBlur",
        "guiOpenAnimation", "guiClosingAnimation", "animationTime",
        "showPageAnimations", "pageAnimationDuration", "reducedMotion", "showOpeningPageAnimation"
    };
    // Hidden while animations are turned off
    private static final String[] ANIMATION_OPTIONS = {
        "reducedMotion", "guiOpenAnimation", "guiClosingAnimation", "animationTime",
        "showPageAnimations", "pageAnimationDuration", "showOpeningPageAnimation",
    };
    // Hidden while reduceTransparency is on
    private static final String[] TRANSPARENCY_OPTIONS = {
        "pageOpacity", "sidebarOpacity", "glowOpacity", "enableBackgroundBlur",
    };
    /**
     * Values stored in soundTheme and passed to SoundThemeSelection; SOUND_THEME_MATCH is the
     * default that initialize restores.
     */
    public static final int SOUND_THEME_MATCH = 0;
    public static final int SOUND_THEME_ONECONFIG = 1;
    public static final int SOUND_THEME_MINECRAFT = 2;

    /**
     * Null until a ThemeConfig is constructed, and in that case the static helpers write the
     * fields directly.
     */
    public static ThemeConfig INSTANCE;

    @Include
    public static String activeTheme = "Polyfrosted Dark";

    @Color(
        title = "Accent Color",
        description = "The accent color of the OneConfig Interface",
        icon = "paintbrush",
        gradient = true
    )
    public static PolyColor accentColor = new PolyColor(0xFF2B4BFF);

    /**
     * Master switch: ANIMATION_OPTIONS are hidden while it is off, and turning it off also enables
     * ReducedMotion, because the effective value is reducedMotion || !animations.
     */
    @Switch(
        title = "Animations",
        description = "Turns every animation in OneConfig on or off",
        icon = "refresh"
    )
    public static boolean animations = true;

    /**
     * Set in initialize to whether themes.json was missing when no tree was loaded; nothing else
     * in this class reads it.
     */
    @Include
    public static boolean polyfrostedRenameApplied = false;

    /**
     * Guards migrateFromPreferences and is saved once migration finishes, so later loads skip the
     * copy.
     */
    @Include
    public static boolean preferencesMigrated = false;

    /**
     * Percentage from 50 to 200 in steps of 5, passed unchanged to ProviderKt.setUiScalePercent
     * and PrefsSync.uiScale.
     */
    @Slider(
            title = "oneconfig.preferences.ui_scale.title",
            subcategory = "oneconfig.preferences.category.gui",
            min = 50f, max = 200f, step = 5f,
            description = "oneconfig.preferences.ui_scale.description"
    )
    public static float uiScale = 100.0f;

    /**
     * When true, updateAppearance ignores the three opacity sliders and TRANSPARENCY_OPTIONS are
     * hidden.
     */
    @Switch(
            title = "oneconfig.preferences.reduce_transparency.title",
            subcategory = "oneconfig.preferences.category.gui",
            description = "oneconfig.preferences.reduce_transparency.description"
    )
    public static boolean reduceTransparency = false;

    /**
     * Combined with animations: with reducedMotion false and animations false, ReducedMotion is
     * still enabled.
     */
    @Switch(
            title = "oneconfig.preferences.reduced_motion.title",
            subcategory = "oneconfig.preferences.category.animations",
            description = "oneconfig.preferences.reduced_motion.description"
    )
    public static boolean reducedMotion = false;

    @Switch(
            title = "oneconfig.preferences.opening_animation.title",
            subcategory = "oneconfig.preferences.category.animations",
            description = "oneconfig.preferences.opening_animation.description"
    )
    public static boolean guiOpenAnimation = true;

    @Switch(
            title = "oneconfig.preferences.closing_animation.title",
            subcategory = "oneconfig.preferences.category.animations",
            description = "oneconfig.preferences.closing_animation.description"
    )
    public static boolean guiClosingAnimation = true;

    /**
     * Range 0.05 to 2 in steps of 0.05; no change callback is registered for it in this class.
     */
    @Slider(
            title = "oneconfig.preferences.opening_time.title",
            subcategory = "oneconfig.preferences.category.animations",
            min = 0.05f, max = 2f, step = 0.05f,
            description = "oneconfig.preferences.opening_time.description"
    )
    public static float animationTime = 0.6f;

    @Switch(
            title = "oneconfig.preferences.show_page_animations.title",
            subcategory = "oneconfig.preferences.category.animations",
            description = "oneconfig.preferences.show_page_animations.description"
    )
    public static boolean showPageAnimations = true;

    @Slider(
            title = "oneconfig.preferences.page_animation_duration.title",
            subcategory = "oneconfig.preferences.category.animations",
            min = 0.1f, max = 0.6f, step = 0.05f,
            description = "oneconfig.preferences.page_animation_duration.description"
    )
    public static float pageAnimationDuration = 0.3f;

    @Switch(
            title = "oneconfig.preferences.show_opening_page_animation.title",
            subcategory = "oneconfig.preferences.category.animations",
            description = "oneconfig.preferences.show_opening_page_animation.description"
    )
    public static boolean showOpeningPageAnimation = false;

    /**
     * Index into the three options, so 0 is auto, 1 always and 2 never, passed as an int to
     * ProviderKt.setPixelGridMode.
     */
    @Dropdown(
            title = "oneconfig.preferences.pixel_grid.title",
            subcategory = "oneconfig.preferences.category.advanced",
            options = {
                    "oneconfig.preferences.pixel_grid.auto",
                    "oneconfig.preferences.pixel_grid.always",
                    "oneconfig.preferences.pixel_grid.never",
            },
            description = "oneconfig.preferences.pixel_grid.description"
    )
    public static int pixelGrid = 0;

    /**
     * Percent from 0 to 100, the same scale as the sidebar and glow sliders; all three reach
     * ShellAppearance.update only through updateAppearance.
     */
    @Slider(
            title = "oneconfig.preferences.page_opacity.title",
            subcategory = "oneconfig.preferences.category.advanced",
            min = 0f, max = 100f, step = 1f,
            description = "oneconfig.preferences.page_opacity.description"
    )
    public static float pageOpacity = 88.0f;

    @Slider(
            title = "oneconfig.preferences.sidebar_opacity.title",
            subcategory = "oneconfig.preferences.category.advanced",
            min = 0f, max = 100f, step = 1f,
            description = "oneconfig.preferences.sidebar_opacity.description"
    )
    public static float sidebarOpacity = 80.0f;

    @Slider(
            title = "oneconfig.preferences.glow_opacity.title",
            subcategory = "oneconfig.preferences.category.advanced",
            min = 0f, max = 100f, step = 1f,
            description = "oneconfig.preferences.glow_opacity.description"
    )
    public static float glowOpacity = 25.0f;

    @Switch(
            title = "oneconfig.preferences.background_blur.title",
            subcategory = "oneconfig.preferences.category.advanced",
            description = "oneconfig.preferences.background_blur.description"
    )
    public static boolean enableBackgroundBlur = true;

    // Changed through the selectSoundTheme/selectGlassTint/savePaletteAccents helpers
    @Include
    public static int soundTheme = SOUND_THEME_MATCH;

    /**
     * Mode number passed to GlassTint.setMode; changed through selectGlassTint.
     */
    @Include
    public static int glassTint = 0;

    /**
     * String produced by PaletteAccent.encode and decoded by PaletteAccent.load; empty is the
     * default that initialize restores.
     */
    @Include
    public static String paletteAccents = "";

    /**
     * Registers themes.json with its icon, the Themes title and the QOL category.
     */
    public ThemeConfig() {
        super("themes.json", "assets/oneconfig/brand/oneconfig-icon.svg", "Themes", Category.QOL);
        INSTANCE = this;
    }

    // Without a loaded config tree only the static field is updated
    public static void selectSoundTheme(int value) {
        // With no tree there is no property to write, so only the static field changes and nothing
        // is saved.
        if (INSTANCE == null || INSTANCE.tree == null) {
            soundTheme = value;
            return;
        }
        // Writes the value into the loaded tree through its property, then save persists
        // themes.json.
        INSTANCE.getProperty("soundTheme").setAs(value);
        INSTANCE.save();
    }

    public static void selectGlassTint(int value) {
        setIncluded("glassTint", value);
    }

    public static void savePaletteAccents() {
        // Serializes the current accents before storing them, so the saved string matches what
        // PaletteAccent holds now.
        setIncluded("paletteAccents", PaletteAccent.encode());
    }

    /**
     * Shared by selectGlassTint and savePaletteAccents; in the fallback branch any option other
     * than glassTint is cast to String and stored in paletteAccents.
     */
    private static void setIncluded(String option, Object value) {
        if (INSTANCE == null || INSTANCE.tree == null) {
            if (option.equals("glassTint")) glassTint = (int) value;
            else paletteAccents = (String) value;
            return;
        }
        INSTANCE.getProperty(option).setAs(value);
        INSTANCE.save();
    }

    @Override
    protected void initialize(boolean byConfigManager) {
        // Runs only while no tree is loaded, so values already loaded are not reset on a later
        // call.
        if (tree == null) {
            // True when themes.json does not exist yet
            polyfrostedRenameApplied = !Files.exists(ConfigManager.active().getFolder().resolve(id));
            // Cleared so that the value read from themes.json decides; a new file leaves it false,
            // and onInitialized then migrates.
            preferencesMigrated = false;
            // Reset the included values to their defaults before super loads themes.json
            soundTheme = SOUND_THEME_MATCH;
            reduceTransparency = false;
            glassTint = 0;
            paletteAccents = "";
        }
        // The superclass loads or creates the tree; if tree is still null afterwards, no hiding
        // rules or callbacks are registered.
        super.initialize(byConfigManager);
        if (tree == null) return;

        for (String option : ANIMATION_OPTIONS) {
            // Passing an option name ties each option's visibility to the animations switch.
            hideIf(option, "animations");
        }
        for (String option : TRANSPARENCY_OPTIONS) {
            // The lambda reads the static field on each check, so hiding follows the current
            // reduceTransparency value.
            hideIf(option, () -> reduceTransparency);
        }

        // Each opacity callback stores the new value in its static field before calling
        // updateAppearance, because updateAppearance reads only the statics.
        addCallback("pageOpacity", (opacity) -> {
            pageOpacity = opacity.floatValue();
            updateAppearance();
            return false;
        });
        addCallback("sidebarOpacity", (opacity) -> {
            sidebarOpacity = opacity.floatValue();
            updateAppearance();
            return false;
        });
        addCallback("glowOpacity", (opacity) -> {
            glowOpacity = opacity.floatValue();
            updateAppearance();
            return false;
        });
        // Sets the field first so that updateAppearance sees the new state: turning it on gives
        // panels 100 and 100 with glow 0.
        addCallback("reduceTransparency", (reduce) -> {
            reduceTransparency = reduce;
            ReduceTransparency.setEnabled(reduce);
            PrefsSync.reduceTransparency(reduce);
            updateAppearance();
            return false;
        });
        addCallback("animations", (enabled) -> {
            AnimationsMotionScale.setAnimations(enabled);
            // Combines the new value with the reducedMotion field; enabled false turns
            // ReducedMotion on whatever reducedMotion holds.
            ReducedMotion.setEnabled(reducedMotion || !enabled);
            PrefsSync.animations(enabled);
            return false;
        });
        addCallback("uiScale", (scale) -> {
            ProviderKt.setUiScalePercent(scale.floatValue());
            PrefsSync.uiScale(scale.floatValue());
            return false;
        });
        addCallback("pixelGrid", (mode) -> {
            ProviderKt.setPixelGridMode(mode.intValue());
            return false;
        });
        addCallback("reducedMotion", (reduce) -> {
            // Mirrors the animations callback, combining the new value with the animations field.
            ReducedMotion.setEnabled(reduce || !animations);
            PrefsSync.reducedMotion(reduce);
            return false;
        });
        addCallback("enableBackgroundBlur", (enabled) -> {
            PrefsSync.backgroundBlur(enabled);
            return false;
        });
        addCallback("guiOpenAnimation", (enabled) -> {
            PrefsSync.guiOpenAnimation(enabled);
            return false;
        });
        addCallback("glassTint", (mode) -> {
            GlassTint.setMode(mode.intValue());
            return false;
        });
        addCallback("paletteAccents", (encoded) -> {
            // Decodes the saved string back into PaletteAccent, the reverse of savePaletteAccents.
            PaletteAccent.load(encoded);
            return false;
        });
        addCallback("soundTheme", (mode) -> {
            SoundThemeSelection.INSTANCE.setValue(mode.intValue());
            // After the selection is applied, UiSounds is told about the change, with CLICK as the
            // event.
            UiSounds.onSoundThemeChanged(UiSoundEvent.CLICK);
            return false;
        });
    }

    /**
     * Migration runs before any value is applied, and PrefsSync.sync comes last, after every
     * subsystem has been given its value.
     */
    protected void onInitialized(Tree tree) {
        if (!preferencesMigrated) migrateFromPreferences(tree);
        updateAppearance();
        ProviderKt.setUiScalePercent(uiScale);
        ProviderKt.setPixelGridMode(pixelGrid);
        SoundThemeSelection.INSTANCE.setValue(soundTheme);
        GlassTint.setMode(glassTint);
        ReduceTransparency.setEnabled(reduceTransparency);
        PaletteAccent.load(paletteAccents);
        AnimationsMotionScale.setAnimations(animations);
        // The same combination as the two motion callbacks, so startup and later changes agree.
        ReducedMotion.setEnabled(reducedMotion || !animations);
        PrefsSync.sync();
    }

    /**
     * Reads only static fields, so callers must assign the fields before calling it.
     */
    private static void updateAppearance() {
        // Reduced transparency forces opaque panels and no glow
        ShellAppearance appearance = ShellController.getShared().getAppearance();
        // For example, with reduceTransparency true and pageOpacity 88 the call is still
        // update(100, 100, 0).
        if (reduceTransparency) {
            appearance.update(100f, 100f, 0f);
        } else {
            appearance.update(pageOpacity, sidebarOpacity, glowOpacity);
        }
    }

    /**
     * Reads oneconfig.json without registering it and copies each listed key that is a Property
     * into this tree. A read failure returns before the flag is set, so the migration is tried
     * again on the next load. A failure on one key is logged, and the remaining keys are still
     * copied.
     */
    private void migrateFromPreferences(Tree tree) {
        Path preferences = ConfigManager.active().getFolder().resolve(PREFERENCES_ID);
        if (Files.exists(preferences)) {
            Tree old;
            try {
                old = ConfigManager.active().getNoRegister(preferences);
            } catch (Exception e) {
                LOGGER.error("Failed to read {} to move appearance settings into {}, retrying on the next load", PREFERENCES_ID, id, e);
                return;
            }
            // A null tree copies nothing, but migration is still marked done below.
            if (old != null) {
                for (String option : MOVED_FROM_PREFERENCES) {
                    Node node = old.get(option);
                    // Skips keys that are absent from the old file or that hold a node which is
                    // not a property.
                    if (!(node instanceof Property)) continue;
                    try {
                        getProperty(tree, option).overwrite(node, false, false, null);
                    } catch (Exception e) {
                        LOGGER.error("Failed to move {} from {} into {}", option, PREFERENCES_ID, id, e);
                    }
                }
            }
        }
        // Also reached when oneconfig.json does not exist, so a fresh setup is marked migrated
        // without any copy.
        preferencesMigrated = true;
        save();
    }
}
