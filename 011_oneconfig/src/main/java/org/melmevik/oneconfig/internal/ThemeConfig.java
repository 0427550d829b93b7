/*
 * Holds the OneConfig interface settings (accent color, animations, UI scale, pixel grid,
 * opacities, blur, sound theme, glass tint and palette accents) as static fields, exposed through
 * config annotations, and forwards changes to the rendering, shell, sound and preference-sync
 * helpers. The constructor records the instance in INSTANCE. initialize resets the code-only
 * fields when no tree exists yet, then registers visibility rules and one callback per key that
 * forwards new values. onInitialized runs the one-time move of settings from oneconfig.json, then
 * pushes every current static value to its consumer. The static selectors write through the
 * instance's tree and save once it exists; before that they only set the static field.
 */
package org.melmevik.oneconfig.internal;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.melmevik.compose.render.PolyColor;
import org.melmevik.design.ui.internal.themes.GlassTint;
import org.melmevik.design.ui.internal.themes.PaletteAccent;
import org.melmevik.design.ui.internal.themes.ProviderKt;
import org.melmevik.design.ui.internal.themes.ReduceTransparency;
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
import org.melmevik.oneconfig.internal.ui.shell.ShellAppearance;
import org.melmevik.oneconfig.internal.ui.shell.ShellController;
import org.melmevik.oneconfig.internal.ui.sound.SoundThemeSelection;
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent;
import org.melmevik.oneconfig.internal.ui.sound.UiSounds;
import org.melmevik.oneconfig.internal.ui.themes.PrefsSync;

public class ThemeConfig extends Config {

    private static final Logger LOGGER = LogManager.getLogger("OneConfig/Themes");

    private static final String PREFERENCES_ID = "oneconfig.json";
    /**
     * Keys copied from the legacy oneconfig.json by migrateFromPreferences; a key that is absent
     * from the old tree, or is not a Property there, is skipped.
     */
    private static final String[] MOVED_FROM_PREFERENCES = new String[]{
            "uiScale", "pixelGrid", "pageOpacity", "sidebarOpacity", "glowOpacity",
            "enableBackgroundBlur", "guiOpenAnimation", "guiClosingAnimation",
            "animationTime", "showPageAnimations", "pageAnimationDuration", "reducedMotion",
            "showOpeningPageAnimation"
    };
    /**
     * Each of these is passed to hideIf together with the "animations" key in initialize, so their
     * visibility depends on the Animations switch.
     */
    private static final String[] ANIMATION_OPTIONS = new String[]{
            "reducedMotion", "guiOpenAnimation", "guiClosingAnimation", "animationTime",
            "showPageAnimations", "pageAnimationDuration", "showOpeningPageAnimation"
    };
    /**
     * Each of these is given a hideIf supplier that reads reduceTransparency on every call, so
     * their visibility follows the field's current value rather than its value at initialization.
     */
    private static final String[] TRANSPARENCY_OPTIONS = new String[]{
            "pageOpacity", "sidebarOpacity", "glowOpacity", "enableBackgroundBlur"
    };

    /**
     * Codes stored in soundTheme and handed unchanged to SoundThemeSelection.
     */
    public static final int SOUND_THEME_MATCH = 0;
    public static final int SOUND_THEME_ONECONFIG = 1;
    public static final int SOUND_THEME_MINECRAFT = 2;

    @Include
    public static String activeTheme = "Polyfrosted Dark";
    @Color(title = "Accent Color", description = "The accent color of the OneConfig Interface", icon = "paintbrush", gradient = true)
    public static PolyColor accentColor = new PolyColor(0xFF2B4BFF);
    @Switch(title = "Animations", description = "Turns every animation in OneConfig on or off", icon = "refresh")
    public static boolean animations = true;

    /**
     * In initialize, set to true when no file named by id exists yet in the active config folder,
     * and false when one exists, before the tree is loaded.
     */
    @Include
    public static boolean polyfrostedRenameApplied = false;
    /**
     * Gates migrateFromPreferences in onInitialized; it stays false if the legacy file exists but
     * cannot be read, so the move is retried on the next load.
     */
    @Include
    public static boolean preferencesMigrated = false;

    @Slider(title = "oneconfig.preferences.ui_scale.title", subcategory = "oneconfig.preferences.category.gui", min = 50f, max = 200f, step = 5f, description = "oneconfig.preferences.ui_scale.description")
    public static float uiScale = 100f;
    @Switch(title = "oneconfig.preferences.reduce_transparency.title", subcategory = "oneconfig.preferences.category.gui", description = "oneconfig.preferences.reduce_transparency.description")
    public static boolean reduceTransparency = false;

    @Switch(title = "oneconfig.preferences.reduced_motion.title", subcategory = "oneconfig.preferences.category.animations", description = "oneconfig.preferences.reduced_motion.description")
    public static boolean reducedMotion = false;
    @Switch(title = "oneconfig.preferences.opening_animation.title", subcategory = "oneconfig.preferences.category.animations", description = "oneconfig.preferences.opening_animation.description")
    public static boolean guiOpenAnimation = true;
    @Switch(title = "oneconfig.preferences.closing_animation.title", subcategory = "oneconfig.preferences.category.animations", description = "oneconfig.preferences.closing_animation.description")
    public static boolean guiClosingAnimation = true;
    @Slider(title = "oneconfig.preferences.opening_time.title", subcategory = "oneconfig.preferences.category.animations", min = 0.05f, max = 2, step = 0.05f, description = "oneconfig.preferences.opening_time.description")
    public static float animationTime = 0.6f;
    @Switch(title = "oneconfig.preferences.show_page_animations.title", subcategory = "oneconfig.preferences.category.animations", description = "oneconfig.preferences.show_page_animations.description")
    public static boolean showPageAnimations = true;
    @Slider(title = "oneconfig.preferences.page_animation_duration.title", subcategory = "oneconfig.preferences.category.animations", min = 0.1f, max = 0.6f, step = 0.05f, description = "oneconfig.preferences.page_animation_duration.description")
    public static float pageAnimationDuration = 0.3f;
    @Switch(title = "oneconfig.preferences.show_opening_page_animation.title", subcategory = "oneconfig.preferences.category.animations", description = "oneconfig.preferences.show_opening_page_animation.description")
    public static boolean showOpeningPageAnimation = false;

    @Dropdown(title = "oneconfig.preferences.pixel_grid.title", subcategory = "oneconfig.preferences.category.advanced", options = {"oneconfig.preferences.pixel_grid.auto", "oneconfig.preferences.pixel_grid.always", "oneconfig.preferences.pixel_grid.never"}, description = "oneconfig.preferences.pixel_grid.description")
    public static int pixelGrid = 0;
    @Slider(title = "oneconfig.preferences.page_opacity.title", subcategory = "oneconfig.preferences.category.advanced", min = 0f, max = 100f, step = 1f, description = "oneconfig.preferences.page_opacity.description")
    public static float pageOpacity = 88f;
    @Slider(title = "oneconfig.preferences.sidebar_opacity.title", subcategory = "oneconfig.preferences.category.advanced", min = 0f, max = 100f, step = 1f, description = "oneconfig.preferences.sidebar_opacity.description")
    public static float sidebarOpacity = 80f;
    @Slider(title = "oneconfig.preferences.glow_opacity.title", subcategory = "oneconfig.preferences.category.advanced", min = 0f, max = 100f, step = 1f, description = "oneconfig.preferences.glow_opacity.description")
    public static float glowOpacity = 25f;
    @Switch(title = "oneconfig.preferences.background_blur.title", subcategory = "oneconfig.preferences.category.advanced", description = "oneconfig.preferences.background_blur.description")
    public static boolean enableBackgroundBlur = true;

    @Include
    public static int soundTheme = SOUND_THEME_MATCH;
    @Include
    public static int glassTint = GlassTint.CLEAR;
    @Include
    public static String paletteAccents = "";

    /**
     * Assigned by the constructor, so it refers to the most recently constructed instance and is
     * null until one is built; the static selectors check it before touching the tree.
     */
    public static ThemeConfig INSTANCE;

    public ThemeConfig() {
        super("themes.json", "assets/oneconfig/brand/oneconfig-icon.svg", "Themes", Category.QOL);
        INSTANCE = this;
    }

    /**
     * Without an instance or a loaded tree, only the static field changes and nothing is saved;
     * otherwise the value goes through the "soundTheme" property and the config is saved at once.
     */
    public static void selectSoundTheme(final int theme) {
        if (INSTANCE == null || INSTANCE.tree == null) {
            soundTheme = theme;
            return;
        }
        INSTANCE.getProperty("soundTheme").setAs(theme);
        INSTANCE.save();
    }

    public static void selectGlassTint(final int index) {
        setIncluded("glassTint", index);
    }

    public static void savePaletteAccents() {
        setIncluded("paletteAccents", PaletteAccent.encode());
    }

    /**
     * The fallback branch knows only two keys: any key other than "glassTint" is written to
     * paletteAccents, and the value must be an Integer or a String to match the cast.
     */
    private static void setIncluded(final String key, final Object value) {
        if (INSTANCE == null || INSTANCE.tree == null) {
            if (key.equals("glassTint")) {
                glassTint = (int) value;
            } else {
                paletteAccents = (String) value;
            }
            return;
        }
        INSTANCE.getProperty(key).setAs(value);
        INSTANCE.save();
    }

    @Override
    protected void initialize(final boolean byConfigManager) {
        // These resets run only before a tree exists, giving defaults that the load in
        // super.initialize can then replace; polyfrostedRenameApplied comes out true on a fresh
        // install because no file named by id exists yet.
        if (tree == null) {
            polyfrostedRenameApplied = !Files.exists(ConfigManager.active().getFolder().resolve(id));
            preferencesMigrated = false;
            soundTheme = SOUND_THEME_MATCH;
            reduceTransparency = false;
            glassTint = GlassTint.CLEAR;
            paletteAccents = "";
        }
        super.initialize(byConfigManager);
        // If super.initialize produced no tree, no visibility rules or callbacks are registered.
        if (tree == null) return;
        for (String option : ANIMATION_OPTIONS) {
            hideIf(option, "animations");
        }
        for (String option : TRANSPARENCY_OPTIONS) {
            hideIf(option, () -> reduceTransparency);
        }
        // The static field is assigned before updateAppearance because updateAppearance reads the
        // static opacity fields, not the callback's value; without the assignment it would apply
        // the previous opacity.
        addCallback("pageOpacity", value -> {
            pageOpacity = (Float) value;
            updateAppearance();
            return false;
        });
        addCallback("sidebarOpacity", value -> {
            sidebarOpacity = (Float) value;
            updateAppearance();
            return false;
        });
        addCallback("glowOpacity", value -> {
            glowOpacity = (Float) value;
            updateAppearance();
            return false;
        });
        // The field is stored first because both updateAppearance and the transparency hideIf
        // suppliers read it.
        addCallback("reduceTransparency", value -> {
            reduceTransparency = (boolean) value;
            ReduceTransparency.setEnabled((boolean) value);
            PrefsSync.reduceTransparency((boolean) value);
            updateAppearance();
            return false;
        });
        addCallback("animations", value -> {
            PrefsSync.animations((boolean) value);
            return false;
        });
        // UI scale is pushed to two consumers: the renderer's scale percent and the preference
        // sync.
        addCallback("uiScale", value -> {
            ProviderKt.setUiScalePercent((Float) value);
            PrefsSync.uiScale((Float) value);
            return false;
        });
        addCallback("pixelGrid", value -> {
            ProviderKt.setPixelGridMode((Integer) value);
            return false;
        });
        addCallback("reducedMotion", value -> {
            PrefsSync.reducedMotion((boolean) value);
            return false;
        });
        addCallback("enableBackgroundBlur", value -> {
            PrefsSync.backgroundBlur((boolean) value);
            return false;
        });
        addCallback("guiOpenAnimation", value -> {
            PrefsSync.guiOpenAnimation((boolean) value);
            return false;
        });
        // glassTint and paletteAccents are applied here only through their helpers; their static
        // fields are changed by setIncluded's fallback and are otherwise left to the config
        // framework.
        addCallback("glassTint", value -> {
            GlassTint.setMode((int) value);
            return false;
        });
        addCallback("paletteAccents", value -> {
            PaletteAccent.load((String) value);
            return false;
        });
        // After the new selection is set, UiSounds is notified with a CLICK event.
        addCallback("soundTheme", value -> {
            SoundThemeSelection.INSTANCE.setValue((int) value);
            UiSounds.onSoundThemeChanged(UiSoundEvent.CLICK);
            return false;
        });
    }

    /**
     * Migration runs before anything is applied, so the apply steps below run after any move of
     * legacy settings into the tree; each consumer is then given the current static value, and
     * PrefsSync.sync runs last.
     */
    protected void onInitialized(final Tree tree) {
        if (!preferencesMigrated) {
            migrateFromPreferences(tree);
        }
        updateAppearance();
        ProviderKt.setUiScalePercent(uiScale);
        ProviderKt.setPixelGridMode(pixelGrid);
        SoundThemeSelection.INSTANCE.setValue(soundTheme);
        GlassTint.setMode(glassTint);
        ReduceTransparency.setEnabled(reduceTransparency);
        PaletteAccent.load(paletteAccents);
        PrefsSync.sync();
    }

    /**
     * Reduce Transparency overrides the stored opacities without changing them: with the defaults
     * 88, 80 and 25 the shell gets 100, 100 and 0, and turning it off restores 88, 80 and 25.
     */
    private static void updateAppearance() {
        final ShellAppearance appearance = ShellController.getShared().getAppearance();
        if (reduceTransparency) {
            appearance.update(100f, 100f, 0f);
        } else {
            appearance.update(pageOpacity, sidebarOpacity, glowOpacity);
        }
    }

    /**
     * A missing legacy file still counts as migrated; only a read exception returns early and
     * leaves preferencesMigrated false.
     */
    private void migrateFromPreferences(final Tree tree) {
        final Path legacy = ConfigManager.active().getFolder().resolve(PREFERENCES_ID);
        if (Files.exists(legacy)) {
            final Tree old;
            try {
                old = ConfigManager.active().getNoRegister(legacy);
            } catch (Exception e) {
                LOGGER.error("Failed to read {} to move appearance settings into {}, retrying on the next load", PREFERENCES_ID, id, e);
                return;
            }
            // A null tree from getNoRegister copies nothing but still marks the move as done.
            if (old != null) {
                for (String key : MOVED_FROM_PREFERENCES) {
                    final Node value = old.get(key);
                    if (!(value instanceof Property)) continue;
                    // A failure on one key is logged and the loop continues with the remaining
                    // keys, so a partial move is possible.
                    try {
                        getProperty(tree, key).overwrite(value, false, false, null);
                    } catch (Exception e) {
                        LOGGER.error("Failed to move {} from {} into {}", key, PREFERENCES_ID, id, e);
                    }
                }
            }
        }
        // The flag is saved immediately, so once this point is reached the move is not attempted
        // again on later loads.
        preferencesMigrated = true;
        save();
    }
}
