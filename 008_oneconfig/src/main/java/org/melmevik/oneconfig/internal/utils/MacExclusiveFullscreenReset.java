/*
 * Performs a one-time rewrite of an options file on macOS, turning any exclusiveFullscreen:true
 * line into exclusiveFullscreen:false. pending reports whether the rewrite is still due, keyed on
 * a marker file in a oneconfig directory beside the options file; reset rewrites the file and then
 * creates that marker, so later pending calls return false. reset does not check the platform
 * itself, so gating it on pending is left to the caller.
 */
package org.melmevik.oneconfig.internal.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

public final class MacExclusiveFullscreenReset {

    private static final boolean MAC = System.getProperty("os.name", "").startsWith("Mac");
    private static final String PREFIX = "exclusiveFullscreen:";

    private MacExclusiveFullscreenReset() {
    }

    public static boolean pending(File optionsFile) {
        return MAC && optionsFile != null && !Files.exists(marker(optionsFile));
    }

    public static void reset(File optionsFile) {
        try {
            if (Files.exists(optionsFile.toPath())) {
                // Resolving the real path puts the temp file beside the actual target when the
                // options path is a symlink.
                Path path = optionsFile.toPath().toRealPath();
                List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
                boolean changed = false;
                for (int i = 0; i < lines.size(); i++) {
                    String line = lines.get(i);
                    // Only a value that is exactly true after trimming is rewritten; other values
                    // stay as they are.
                    if (line.startsWith(PREFIX) && "true".equals(line.substring(PREFIX.length()).trim())) {
                        lines.set(i, PREFIX + "false");
                        changed = true;
                    }
                }
                if (changed) {
                    // Writing a sibling temp file and moving it over the original keeps a partial
                    // write from replacing the original file.
                    Path temp = path.resolveSibling(path.getFileName() + ".ocfg-tmp");
                    Files.write(temp, lines, StandardCharsets.UTF_8);
                    Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // The marker is created even when nothing changed or the file is missing, so the reset
            // runs once; an IOException before this point leaves no marker, so the reset is tried
            // again later.
            Path marker = marker(optionsFile);
            Files.createDirectories(marker.getParent());
            if (!Files.exists(marker)) Files.createFile(marker);
        } catch (IOException ignored) {
        }
    }

    private static Path marker(File optionsFile) {
        return optionsFile.toPath().toAbsolutePath()
            .resolveSibling("oneconfig")
            .resolve("macos-exclusive-fullscreen-reset");
    }
}
