/*
 * Adapts the screen platform interface to the running game client. It reads window geometry from
 * the game window, opens screens and chat messages on the game thread, forwards narration, and
 * delivers dropped files to listeners. Calls from other threads are moved onto the game thread,
 * either by runOnUiThread or by rescheduling the same method. A file drop takes two steps:
 * recordDropPosition stores a position, then dispatchFileDrop consumes it.
 */
package org.melmevik.oneconfig.api.platform.v1.internal;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.client.GameNarrator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.melmevik.compose.minecraft.render.gl.GlHost;
import org.melmevik.compose.minecraft.screen.ComposeScreen;
import org.melmevik.compose.minecraft.screen.ComposeSupport;
import org.melmevik.oneconfig.api.event.v1.EventDelay;
import org.melmevik.oneconfig.api.event.v1.events.FramebufferRenderEvent;
import org.melmevik.oneconfig.api.platform.v1.ScreenPlatform;
import org.melmevik.oneconfig.internal.ui.compose.impls.HudEditorUIScreen;
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen;

/**
 * Minecraft implementation of {@link ScreenPlatform}: render-thread execution, viewport and
 * GUI-scale geometry, and screen display.
 */
public class ScreenPlatformImpl implements ScreenPlatform {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/ScreenPlatform");

    /** Registered file-drop listeners, notified for a drop onto the OneConfig UI or HUD editor screen. */
    private final List<ScreenPlatform.FileDropListener> fileDropListeners = new CopyOnWriteArrayList<>();
    /** The position of the most recent file drop, set by {@link #recordDropPosition} and
     *  consumed at {@link #dispatchFileDrop}. */
    private float pendingDropX = Float.NaN;
    /**
     * When both coordinates are Float.NaN, no position is recorded. Each dispatchFileDrop resets
     * both to NaN.
     */
    private float pendingDropY = Float.NaN;

    /**
     * {@inheritDoc}
     */
    @Override
    public void runOnUiThread(Runnable action) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no client instance, or when already on the game thread, the action runs at once on
        // the caller's thread. Otherwise it is queued for the game thread, and this method returns
        // before the action runs.
        if (minecraft == null || minecraft.isSameThread()) {
            action.run();
        } else {
            minecraft.execute(action);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsBackdropGlass() {
        // Backdrop glass is offered only when GlHost is not on the vanilla pipeline.
        return !GlHost.vanillaPipeline;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int viewportWidth() {
        // This is the framebuffer size in pixels, which can differ from windowWidth's window size
        // on high-density displays.
        return Minecraft.getInstance().getWindow().getWidth();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int viewportHeight() {
        return Minecraft.getInstance().getWindow().getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int windowWidth() {
        return Minecraft.getInstance().getWindow().getScreenWidth();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int windowHeight() {
        return Minecraft.getInstance().getWindow().getScreenHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int guiWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int guiHeight() {
        return Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float pixelRatio() {
        int win = windowWidth();
        // This gives framebuffer pixels per window unit: a 2560-wide framebuffer in a 1280-wide
        // window gives 2.0. A zero window width returns 1 instead of dividing by zero.
        return win > 0 ? (float) viewportWidth() / win : 1f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void display(@Nullable Object screen, int frames) {
        // Off the game thread, the whole call is rescheduled there with the same arguments, so the
        // checks and setScreen below always run on the game thread.
        if (!Minecraft.getInstance().isSameThread()) {
            Minecraft.getInstance().schedule(() -> display(screen, frames));
            return;
        }
        // A Compose screen is refused when ComposeSupport reports a reason. The reason is shown in
        // chat and the current screen stays open.
        if (screen instanceof ComposeScreen) {
            String unavailable = ComposeSupport.INSTANCE.unavailableReason();
            if (unavailable != null) {
                showMessage(unavailable);
                return;
            }
        }
        // If frames is zero or negative, the screen opens immediately. Otherwise setScreen is
        // deferred through EventDelay, keyed on FramebufferRenderEvent.End with that frame count.
        // A null screen is passed to setScreen as is.
        if (frames < 1) {
            Minecraft.getInstance().setScreen((Screen) screen);
        } else {
            EventDelay.of(FramebufferRenderEvent.End.class, frames, () -> Minecraft.getInstance().setScreen((Screen) screen));
        }
    }

    /**
     * Shows the message in red in the chat, if there is one.
     */
    public void showMessage(@Nullable String message) {
        // Null or empty messages are dropped before any thread hop, so nothing is scheduled for
        // them.
        if (message == null || message.isEmpty()) return;
        if (!Minecraft.getInstance().isSameThread()) {
            Minecraft.getInstance().schedule(() -> showMessage(message));
            return;
        }
        // If the GUI or its chat is not available, the method returns quietly instead of failing.
        if (Minecraft.getInstance().gui == null) return;
        ChatComponent chat = Minecraft.getInstance().gui.getChat();
        if (chat == null) return;
        chat.addClientSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean narratorActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.getNarrator().isActive() && minecraft.options.narrator().get().shouldNarrateSystem();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void narrate(String text, boolean interrupt) {
        if (text == null || text.isBlank() || !narratorActive()) {
            return;
        }
        GameNarrator narrator = Minecraft.getInstance().getNarrator();
        // With interrupt set, the text is spoken at once through saySystemNow. Otherwise it is
        // queued behind any narration already in progress.
        if (interrupt) {
            narrator.saySystemNow(text);
        } else {
            narrator.saySystemQueued(Component.literal(text));
        }
    }

    public void addFileDropListener(ScreenPlatform.FileDropListener listener) {
        // Because the list is copy-on-write, listeners can be added or removed, even from inside a
        // listener, without disturbing a dispatch in progress. Adding the same listener twice
        // makes it run twice.
        this.fileDropListeners.add(listener);
    }

    public void removeFileDropListener(ScreenPlatform.FileDropListener listener) {
        this.fileDropListeners.remove(listener);
    }

    public void recordDropPosition(float windowX, float windowY) {
        // This position applies only to the next dispatchFileDrop. That call consumes and clears
        // it whether or not any files are delivered.
        this.pendingDropX = windowX;
        this.pendingDropY = windowY;
    }

    public void dispatchFileDrop(List<Path> paths) {
        MouseHandler mouse = Minecraft.getInstance().mouseHandler;
        dispatchFileDrop(paths, (float) mouse.xpos(), (float) mouse.ypos());
    }

    public void dispatchFileDrop(List<Path> paths, float cursorX, float cursorY) {
        // A recorded drop position wins; the passed cursor position is only a fallback.
        float x = Float.isNaN(this.pendingDropX) ? cursorX : this.pendingDropX;
        float y = Float.isNaN(this.pendingDropY) ? cursorY : this.pendingDropY;
        // The position is cleared before the empty check, so a recorded position never carries
        // over into a later drop.
        this.pendingDropX = Float.NaN;
        this.pendingDropY = Float.NaN;
        if (paths.isEmpty()) return;
        // The paths are snapshotted because listeners run later on the game thread and must not
        // see changes to the caller's list.
        List<Path> dropped = List.copyOf(paths);
        runOnUiThread(() -> {
            Object screen = current();
            // The screen is checked when the task runs, not when the files were dropped. If any
            // other screen is open at that point, the drop is discarded.
            if (!(screen instanceof OneConfigUIScreen) && !(screen instanceof HudEditorUIScreen)) return;
            for (ScreenPlatform.FileDropListener listener : this.fileDropListeners) {
                try {
                    // Each listener is isolated: a Throwable from one is logged, and the loop
                    // continues with the rest.
                    listener.onFilesDropped(dropped, x, y);
                } catch (Throwable t) {
                    LOGGER.error("A file drop listener failed", t);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     *
     * @return the currently-open game screen, as the concrete screen object
     */
    @Override
    public <T> @Nullable T current() {
        //noinspection unchecked
        return (T) Minecraft.getInstance().screen;
    }
}
