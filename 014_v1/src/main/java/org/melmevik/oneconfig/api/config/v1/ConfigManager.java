package org.melmevik.oneconfig.api.config.v1;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.NullObject;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.json.JsonFormat;
import net.fabricmc.loader.api.FabricLoader;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles;
import org.melmevik.oneconfig.api.config.v1.migrate.MigrationRunner;
import org.melmevik.oneconfig.api.config.v1.serialize.ObjectSerializer;
import org.melmevik.oneconfig.utils.v1.WrappingUtils;

/**
 * Keeps the registered trees of one config folder and saves them there, one JSON file per tree named by the tree's
 * id. {@link #active()} is the folder the player's configs live in: the game's config directory.
 * <p>
 * The static side collects the {@link Config}s constructed so far ({@link #pendingConfigs()}) and initializes them in
 * {@link #initialize()}.
 */
public final class ConfigManager {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/Config");

    private static final List<Config> pending = new ArrayList<>();
    private static final List<Consumer<Tree>> treeListeners = new CopyOnWriteArrayList<>();
    private static final List<Consumer<Config>> configListeners = new CopyOnWriteArrayList<>();
    private static volatile ConfigManager active;
    private static volatile ConfigManager internal;
    private static boolean profileOpened;

    private final Path folder;
    private final Map<String, Tree> trees = new LinkedHashMap<>();

    private ConfigManager(Path folder) {
        this.folder = folder.toAbsolutePath().normalize();
    }

    /** The manager of the player's configs: the game's config directory. */
    public static ConfigManager active() {
        ConfigManager manager = active;
        if (manager == null) {
            synchronized (ConfigManager.class) {
                if (active == null) active = new ConfigManager(FabricLoader.getInstance().getConfigDir());
                manager = active;
            }
        }
        return manager;
    }

    /** The manager of OneConfig's own state files, in OneConfig/ under the config directory. */
    public static ConfigManager internal() {
        ConfigManager manager = internal;
        if (manager == null) {
            synchronized (ConfigManager.class) {
                if (internal == null) internal = new ConfigManager(active().folder.resolve("OneConfig"));
                manager = internal;
            }
        }
        return manager;
    }

    public Path getFolder() {
        return folder;
    }

    /** The registered trees, in registration order. */
    public Collection<Tree> trees() {
        synchronized (trees) {
            return new ArrayList<>(trees.values());
        }
    }

    /**
     * Registers {@code tree}: runs the pending migrations of the folder, then loads the values saved in the tree's
     * file into it and writes them back (with the options the file lacked), or writes its current (default) values
     * when there is no file. A file that can't be read is logged and left as it is, and the tree keeps its defaults.
     * Then the tree registration listeners run.
     *
     * @return the tree
     */
    public Tree register(Tree tree) {
        String id = tree.getID();
        if (id == null) throw new IllegalArgumentException("Cannot register a tree without an id");
        MigrationRunner.beforeLoad(folder);
        Path file = folder.resolve(id);
        if (Files.isRegularFile(file)) {
            try {
                tree.overwrite(read(file, tree), true, false, null);
                // written back, so options the file did not have yet are listed in it
                save(tree);
            } catch (Exception e) {
                LOGGER.error("Could not read config file {}; keeping the defaults of {}", file, id, e);
            }
        } else {
            save(tree);
        }
        synchronized (trees) {
            trees.put(id, tree);
        }
        for (Consumer<Tree> listener : treeListeners) listener.accept(tree);
        return tree;
    }

    /**
     * Reads the config file {@code file} into a tree of plain properties, without registering it.
     *
     * @return null when there is no such file
     * @throws IOException when the file can't be read or isn't a JSON object
     */
    @Nullable
    public Tree getNoRegister(Path file) throws IOException {
        if (!Files.isRegularFile(file)) return null;
        return read(file, null);
    }

    /** Writes the values of {@code tree} to its file. */
    public void save(Tree tree) {
        Path file = folder.resolve(tree.getID());
        try {
            String json = JsonFormat.fancyInstance().createWriter().writeToString(toConfig(tree));
            AtomicFiles.write(file, json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOGGER.error("Could not save config {} to {}", tree.getID(), file, e);
        }
    }

    public void saveAll() {
        for (Tree tree : trees()) save(tree);
    }

    /** Called by the {@link Config} constructor: the config waits for {@link #initialize()}. */
    static void submit(Config config) {
        synchronized (pending) {
            pending.add(config);
        }
        for (Consumer<Config> listener : configListeners) listener.accept(config);
    }

    /**
     * Opens the active folder (running its pending migrations) and initializes every pending config, in the order
     * they were constructed. A config that fails is logged and left out.
     */
    public static void initialize() {
        synchronized (ConfigManager.class) {
            if (!profileOpened) {
                profileOpened = true;
                MigrationRunner.profileOpened(active().folder);
            }
        }
        List<Config> configs;
        synchronized (pending) {
            configs = new ArrayList<>(pending);
            pending.clear();
        }
        for (Config config : configs) {
            try {
                config.initialize(true);
            } catch (Throwable t) {
                LOGGER.error("Failed to initialize config {}", config.id, t);
            }
        }
    }

    /** The configs constructed and not yet initialized. */
    public static Collection<Config> pendingConfigs() {
        synchronized (pending) {
            return new ArrayList<>(pending);
        }
    }

    /** Drops {@code config} from the pending ones, so {@link #initialize()} leaves it alone. */
    public static void cancelInitialization(Config config) {
        synchronized (pending) {
            pending.removeIf(c -> c == config);
        }
    }

    /** Listens for trees being registered (after their values are loaded). */
    public static void addTreeRegistrationListener(Consumer<Tree> listener) {
        treeListeners.add(listener);
    }

    /** Listens for configs being submitted, inside their constructor. */
    public static void addConfigSubmissionListener(Consumer<Config> listener) {
        configListeners.add(listener);
    }

    private static Tree read(Path file, @Nullable Tree live) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        UnmodifiableConfig parsed;
        try {
            parsed = JsonFormat.minimalInstance().createParser().parse(text);
        } catch (RuntimeException e) {
            throw new IOException(file + " is not a JSON object", e);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> plain = (Map<String, Object>) ShareCodes.toPlain(parsed);
        return fromPlain(file.getFileName().toString(), plain, live);
    }

    /**
     * A tree of plain properties from a parsed file. A JSON object becomes a subtree where the live tree has one (or,
     * with no live tree to go by, where it has no "class" tag); anything else is a property's value.
     */
    private static Tree fromPlain(String id, Map<String, Object> plain, @Nullable Tree live) {
        Tree out = Tree.tree(id);
        plain.forEach((key, value) -> {
            Node liveNode = live == null ? null : live.get(key);
            boolean subtree = value instanceof Map && (live == null ? !((Map<?, ?>) value).containsKey("class") : liveNode instanceof Tree);
            if (subtree) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) value;
                out.put(fromPlain(key, map, liveNode instanceof Tree ? (Tree) liveNode : null));
            } else {
                out.put(value == null ? Properties.simple(key, null, null, null, Object.class) : Properties.simple(key, null, null, value));
            }
        });
        return out;
    }

    /** The values of a tree read without a live tree to go by, back as plain maps. */
    static Map<String, Object> toPlain(Tree tree) {
        Map<String, Object> out = new LinkedHashMap<>();
        tree.onAll((key, node) -> out.put(key, node instanceof Tree ? toPlain((Tree) node) : ((Property<?>) node).get()));
        return out;
    }

    private static com.electronwill.nightconfig.core.Config toConfig(Tree tree) {
        // insertion-ordered, so the file lists the options in the order the config declares them
        com.electronwill.nightconfig.core.Config out = com.electronwill.nightconfig.core.Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        tree.onAll((key, node) -> {
            if (node instanceof Tree) {
                out.add(List.of(key), toConfig((Tree) node));
            } else if (node instanceof Property) {
                Property<?> property = (Property<?>) node;
                if (property.getType() == Void.class || property.getType() == void.class) return;
                Object value = ShareCodes.toJsonValue(fileValue(property.get()));
                out.add(List.of(key), value == null ? NullObject.NULL_OBJECT : value);
            }
        });
        return out;
    }

    /** A value in the form written to files: simple values as they are, containers element by element, other objects serialized. */
    @Nullable
    private static Object fileValue(@Nullable Object value) {
        if (value == null || WrappingUtils.isSimpleObject(value) || value instanceof Enum) return value;
        if (value.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) out.add(fileValue(Array.get(value, i)));
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) value) out.add(fileValue(o));
            return out;
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> out.put(String.valueOf(k), fileValue(v)));
            return out;
        }
        return ObjectSerializer.INSTANCE.serialize(value, true);
    }
}
