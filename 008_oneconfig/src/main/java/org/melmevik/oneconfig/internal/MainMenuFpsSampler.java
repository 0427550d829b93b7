package org.melmevik.oneconfig.internal;

import net.minecraft.client.gui.screens.TitleScreen;

/** What the game shows outside a world: its main menu. */
public final class MainMenuFpsSampler {
    private MainMenuFpsSampler() {
    }

    /** Whether {@code screen} is the game's main menu. */
    public static boolean isMainMenu(Object screen) {
        return screen instanceof TitleScreen;
    }
}
