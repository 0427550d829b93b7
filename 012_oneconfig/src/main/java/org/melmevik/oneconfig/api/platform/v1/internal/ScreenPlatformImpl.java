/*
 * Bridges ScreenPlatform to the client object returned by class_310.method_1551(). It reads sizes
 * from method_22683(), opens screens, posts chat lines and drives the narrator. When
 * method_18854() is false, display and showMessage re-queue themselves through method_63588, so
 * the rest of their body runs after that hop; runOnUiThread uses execute instead. The class holds
 * no fields of its own.
 */
package org.melmevik.oneconfig.api.platform.v1.internal;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_333;
import net.minecraft.class_338;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;
import org.melmevik.compose.minecraft.render.gl.GlHost;
import org.melmevik.compose.minecraft.screen.ComposeScreen;
import org.melmevik.compose.minecraft.screen.ComposeSupport;
import org.melmevik.oneconfig.api.event.v1.EventDelay;
import org.melmevik.oneconfig.api.event.v1.events.FramebufferRenderEvent;
import org.melmevik.oneconfig.api.platform.v1.ScreenPlatform;

public class ScreenPlatformImpl implements ScreenPlatform {
    @Override
    public void runOnUiThread(final Runnable action) {
        class_310 minecraft = class_310.method_1551();
        // A null client means there is nowhere to queue the action, so it runs inline on the
        // caller's thread.
        if (minecraft == null || minecraft.method_18854()) {
            action.run();
        } else {
            minecraft.execute(action);
        }
    }

    @Override
    public boolean supportsBackdropGlass() {
        // Backdrop glass is not available on the vanilla render pipeline.
        return !GlHost.vanillaPipeline;
    }

    @Override
    public int viewportWidth() {
        return class_310.method_1551().method_22683().method_4489();
    }

    @Override
    public int viewportHeight() {
        return class_310.method_1551().method_22683().method_4506();
    }

    @Override
    public int windowWidth() {
        return class_310.method_1551().method_22683().method_4480();
    }

    @Override
    public int windowHeight() {
        return class_310.method_1551().method_22683().method_4507();
    }

    @Override
    public int guiWidth() {
        return class_310.method_1551().method_22683().method_4486();
    }

    @Override
    public int guiHeight() {
        return class_310.method_1551().method_22683().method_4502();
    }

    @Override
    public float pixelRatio() {
        final int win = windowWidth();
        // Example: a viewport 2560 wide in a window 1280 wide gives 2.0. A window width of 0
        // returns 1 instead of Infinity or NaN.
        return win > 0 ? (float) viewportWidth() / win : 1f;
    }

    @Override
    public void display(@Nullable final Object screen, final int frames) {
        if (!class_310.method_1551().method_18854()) {
            class_310.method_1551().method_63588(() -> display(screen, frames));
            return;
        }
        // A null screen fails instanceof, so it skips this check and is passed to method_1507 as
        // null.
        final String unavailable = screen instanceof ComposeScreen
                ? ComposeSupport.INSTANCE.unavailableReason()
                : null;
        if (unavailable != null) {
            showMessage(unavailable);
            return;
        }
        // Zero and negative counts both open at once; otherwise EventDelay runs the opening after
        // the given count of FramebufferRenderEvent.End events.
        if (frames < 1) {
            class_310.method_1551().method_1507((class_437) screen);
        } else {
            EventDelay.of(FramebufferRenderEvent.End.class, frames, () -> class_310.method_1551().method_1507((class_437) screen));
        }
    }

    @Override
    public void showMessage(@Nullable final String message) {
        // Empty input is dropped before the thread hop, so no task is queued for it. Later, a null
        // field_1705 or chat also drops the message without error.
        if (message == null || message.isEmpty()) return;
        if (!class_310.method_1551().method_18854()) {
            class_310.method_1551().method_63588(() -> showMessage(message));
            return;
        }
        if (class_310.method_1551().field_1705 == null) return;
        final class_338 chat = class_310.method_1551().field_1705.method_1743();
        if (chat == null) return;
        chat.method_1812(class_2561.method_43470(message).method_27692(class_124.field_1061));
    }

    @Override
    public boolean narratorActive() {
        final class_310 minecraft = class_310.method_1551();
        return minecraft.method_44713().method_1791()
                && minecraft.field_1690.method_42476().method_41753().method_44716();
    }

    @Override
    public void narrate(final String text, final boolean interrupt) {
        // Only speak when the narrator is available and switched on.
        if (text == null || text.isBlank() || !narratorActive()) return;
        final class_333 narrator = class_310.method_1551().method_44713();
        // An interrupting call passes the raw string to method_19788; otherwise the text is
        // wrapped as a component for method_47976.
        if (interrupt) narrator.method_19788(text);
        else narrator.method_47976(class_2561.method_43470(text));
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public <T> T current() {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
        // the result, not here.
        return (T) class_310.method_1551().field_1755;
    }
}
