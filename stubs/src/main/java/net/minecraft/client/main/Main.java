// The launcher (plays the mod loader's and the game's part; not the game): finds the mods on the class path
// (their fabric.mod.json), calls every "preLaunch" then every "client" entrypoint, and opens the stand-in
// game's window. Usage: Main [--gameDir DIR]  (default run/, where the game and the mods keep their files).
package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Launcher");

    /** "modid/key" of each entrypoint run by {@link #launch}, in order. */
    public static final List<String> ENTRYPOINTS_RUN = new ArrayList<>();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]);
        }
        launch(gameDir).run();
        System.exit(0);
    }

    /** Loads the mods and starts the game client without a window. */
    public static Minecraft launch(Path gameDir) throws IOException {
        Files.createDirectories(gameDir);
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.load(gameDir, Main.class.getClassLoader());
        LOGGER.info("Loading {} mod(s) in {}: {}", loader.getAllMods().size(), loader.getGameDir(),
                loader.getAllMods().stream().map(mod -> mod.getMetadata().getId()).toList());
        for (EntrypointContainer<PreLaunchEntrypoint> container : loader.getEntrypointContainers("preLaunch", PreLaunchEntrypoint.class)) {
            container.getEntrypoint().onPreLaunch();
            ran(container.getProvider(), "preLaunch");
        }
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        for (EntrypointContainer<ClientModInitializer> container : loader.getEntrypointContainers("client", ClientModInitializer.class)) {
            container.getEntrypoint().onInitializeClient();
            ran(container.getProvider(), "client");
        }
        return minecraft;
    }

    private static void ran(ModContainer mod, String key) {
        ENTRYPOINTS_RUN.add(mod.getMetadata().getId() + "/" + key);
        LOGGER.info("Ran the {} entrypoint of {}", key, mod.getMetadata().getId());
    }
}
