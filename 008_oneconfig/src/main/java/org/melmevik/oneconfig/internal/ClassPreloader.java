package org.melmevik.oneconfig.internal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

import jdk.jfr.Recording;
import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordingFile;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.melmevik.compose.minecraft.font.StbFonts;
import org.melmevik.oneconfig.api.event.v1.EventManager;
import org.melmevik.oneconfig.api.event.v1.events.FramebufferRenderEvent;
import org.melmevik.oneconfig.api.event.v1.events.InitializationEvent;
import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler;
import org.melmevik.oneconfig.api.platform.v1.Platform;
import org.melmevik.oneconfig.internal.compat.CompatLoader;
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen;

/**
 * Shortens the time to the first UI open by preloading, on a background thread, the classes
 * that were loaded during a recorded first menu open.
 *
 * <p>The class list ships as {@code assets/oneconfig/open-classes.txt} (one binary class
 * name per line). Regenerate it with {@code -Doneconfig.debug.recordOpenClasses=<path>}: that
 * records the {@code jdk.ClassLoad} events for 8 s from the first menu open and writes the
 * loaded class names to the path.</p>
 *
 * <p>{@code -Doneconfig.debug.noPreload=true} disables the preloading entirely.</p>
 */
public final class ClassPreloader {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/ClassPreloader");
    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root rather than this
     * class's package.
     */
    private static final String LIST = "/assets/oneconfig/open-classes.txt";
    /** The menu's glyphs, prerasterized after the class preloading. */
    private static final String GLYPHS = "/assets/oneconfig/open-glyphs.txt";
    /** When set, disables the preloading and records the classes loaded during the first
     * menu open to this path. */
    private static final String RECORD = System.getProperty("oneconfig.debug.recordOpenClasses");
    /** Set to "true" and the UI warm-up also runs in-world. */
    private static final boolean IN_WORLD = Boolean.getBoolean("oneconfig.debug.preloadInWorld");
    /** Class name prefixes left out of the recorded list. */
    private static final String[] SKIP = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "net.minecraft."
    };
    /**
     * Guards recordFirstOpen so the recording starts at most once.
     */
    private static boolean recorded = false;

    private ClassPreloader() {
    }

    public static void init() {
        // Recording skips preloading because a class that is already loaded emits no jdk.ClassLoad
        // event, and it would be missing from the recorded list.
        if (RECORD != null || Boolean.getBoolean("oneconfig.debug.noPreload")) {
            OneConfigUIScreen.stopWarmUp();
            return;
        }
        Thread preloader = new Thread(ClassPreloader::preload, "OneConfig Class Preloader");
        // A daemon thread does not hold the JVM open at exit. The lowest priority keeps it from
        // competing with the render thread.
        preloader.setDaemon(true);
        preloader.setPriority(Thread.MIN_PRIORITY);
        preloader.start();

        // Once the preloading and the queued compats are done, step the UI warm-up each frame
        // until it reports completion.
        EventManager.register(InitializationEvent.class, init -> EventHandler.ofRemoving(
            FramebufferRenderEvent.End.class, e -> {
                // Returning false keeps the handler for the next frame. The warm-up waits until
                // the preloader thread has finished.
                if (preloader.isAlive() || !CompatLoader.INSTANCE.getQueuedCompatsRan()) {
                    return false;
                }
                // Outside a world the warm-up steps only on the main menu. In-world it steps only
                // when IN_WORLD is set.
                boolean allowed = Minecraft.getInstance().level == null
                    ? MainMenuFpsSampler.isMainMenu(Platform.screen().current())
                    : IN_WORLD;
                return OneConfigUIScreen.warmStep(allowed);
            }
        ).register());
    }

    private static void preload() {
        long start = System.nanoTime();
        ClassLoader loader = ClassPreloader.class.getClassLoader();
        int loaded = 0, missing = 0;
        try (InputStream in = ClassPreloader.class.getResourceAsStream(LIST)) {
            // A missing list returns from preload entirely, so neither the summary log nor glyph
            // prerasterizing happens.
            if (in == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String name;
            while ((name = reader.readLine()) != null) {
                if (name.isEmpty()) {
                    continue;
                }
                try {
                    // Load without initializing, then touch the declared methods.
                    Class.forName(name, false, loader).getDeclaredMethods();
                    loaded++;
                } catch (Exception | LinkageError e) {
                    // Moved or renamed since the recording - not worth failing over.
                    missing++;
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to read the class preload list", e);
        }
        LOGGER.info("Preloaded {} classes ({} missing) in {}ms",
            loaded, missing, (System.nanoTime() - start) / 1_000_000L
        );
        prerasterizeGlyphs();
    }

    /** Rasterizes the menu's glyphs ahead of the first open. */
    private static void prerasterizeGlyphs() {
        long start = System.nanoTime();
        int count = 0;
        try (InputStream in = ClassPreloader.class.getResourceAsStream(GLYPHS)) {
            if (in == null) return;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Counts only lines that prerasterize reports true for. Empty lines are skipped.
                if (!line.isEmpty() && StbFonts.INSTANCE.prerasterize(line)) count++;
            }
        } catch (Exception | LinkageError e) {
            LOGGER.warn("Failed to prerasterize the menu glyphs", e);
        }
        LOGGER.info("Prerasterized {} glyphs in {}ms",
            count, (System.nanoTime() - start) / 1_000_000L
        );
    }

    /** On the first call, if recording is requested, records the class loads for 8 s in the background. */
    public static void recordFirstOpen() {
        if (recorded) {
            return;
        }
        // Set before the RECORD check, so later calls return at once even when recording is off.
        recorded = true;
        if (RECORD == null) {
            return;
        }

        Recording recording = new Recording();
        // No threshold keeps every class load. Stack traces are left out to keep the dump small.
        recording.enable("jdk.ClassLoad").withoutThreshold().withoutStackTrace();
        recording.start();
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(8_000L);
                recording.stop();

                // RecordingFile reads from a path, so the recording is dumped to a temporary file
                // and deleted after reading.
                Path dump = Files.createTempFile("oneconfig-open", ".jfr");
                recording.dump(dump);
                recording.close();

                // Keeps first-load order and drops names recorded more than once.
                Set<String> names = new LinkedHashSet<>();
                for (RecordedEvent event : RecordingFile.readAllEvents(dump)) {
                    // The dump can hold events besides jdk.ClassLoad, so they are filtered by
                    // type.
                    if (!event.getEventType().getName().equals("jdk.ClassLoad")) {
                        continue;
                    }
                    String name = event.getClass("loadedClass").getName();
                    if (!skipped(name)) {
                        names.add(name);
                    }
                }
                Files.delete(dump);

                // A relative path resolves against the working directory. The absolute form is
                // logged so the file can be found.
                Path out = Paths.get(RECORD).toAbsolutePath();
                Files.write(out, names, StandardCharsets.UTF_8);
                LOGGER.info("Recorded {} classes loaded by the first menu open to {}", names.size(), out);
            } catch (Exception e) {
                LOGGER.error("Failed to record the classes loaded by the first menu open", e);
            }
        }, "OneConfig Class Recorder");
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean skipped(String name) {
        // Names with '/', "$$Lambda" or ".0x" are runtime-generated and cannot be found again
        // through Class.forName. Listing them would only add to the missing count.
        if (name.indexOf('/') >= 0 || name.contains("$$Lambda") || name.contains(".0x")) {
            return true;
        }

        // JDK and game classes are left out.
        for (String prefix : SKIP) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
