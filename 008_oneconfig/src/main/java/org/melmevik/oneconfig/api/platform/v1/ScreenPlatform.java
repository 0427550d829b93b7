package org.melmevik.oneconfig.api.platform.v1;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The game's screens and window as OneConfig sees them.
 */
public interface ScreenPlatform {
    /** Runs [action] on the game's UI (render) thread: now when called there, else as soon as it can. */
    void runOnUiThread(Runnable action);

    /** Whether the game's renderer lets screens draw backdrop glass (a blurred copy of the game view). */
    boolean supportsBackdropGlass();

    /** The window's framebuffer size in pixels. */
    int viewportWidth();

    int viewportHeight();

    /** The window's size in screen units. */
    int windowWidth();

    int windowHeight();

    /** The window's size in GUI units (at the game's GUI scale). */
    int guiWidth();

    int guiHeight();

    /** Framebuffer pixels per window unit. */
    float pixelRatio();

    /** Pixels per point of the surface the UI draws on; the framebuffer's ratio unless a platform knows better. */
    default float surfaceRatio() {
        return pixelRatio();
    }

    /** Makes [screen] the current screen (null: back to the game) after [frames] frames (at once for 0). */
    void display(@Nullable Object screen, int frames);

    /** Makes [screen] the current screen at once. */
    default void display(@Nullable Object screen) {
        display(screen, 0);
    }

    /** Whether the game's narrator speaks system messages. */
    boolean narratorActive();

    /** Says [text] through the narrator, cutting off what it says now when [interrupt]. */
    void narrate(String text, boolean interrupt);

    /** The game's current screen, or null while none is open. */
    <T> @Nullable T current();

    /** Called with the files dropped on the window and where, in window units. */
    @FunctionalInterface
    interface FileDropListener {
        void onFilesDropped(List<Path> paths, float x, float y);
    }

    void addFileDropListener(FileDropListener listener);

    void removeFileDropListener(FileDropListener listener);
}
