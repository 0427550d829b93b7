package org.melmevik.oneconfig.api.config.v1;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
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
 * id. {@link #active()} is the folder the player's configs live in: the active profile's folder. The default profile
 * (named "") is the game's config directory itself ({@link #core()}); the others are folders in {@link #PROFILES_DIR}.
 * Opening a profile saves the registered trees to the old folder and loads them from the new one.
 * <p>
 * The static side collects the {@link Config}s constructed so far ({@link #pendingConfigs()}) and initializes them in
 * {@link #initialize()}.
 */
public final class ConfigManager {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/Config");

    private static final List<Config> pending = new ArrayList<>();
    private static final List<Consumer<Tree>> treeListeners = new CopyOnWriteArrayList<>();
    private static final List<Consumer<Config>> configListeners = new CopyOnWriteArrayList<>();
    private static final List<ProfileChangeListener> profileListeners = new CopyOnWriteArrayList<>();
    /** The folder of the profiles other than the default one, one folder per profile named by it. */
    public static final Path PROFILES_DIR = FabricLoader.getInstance().getConfigDir().toAbsolutePath().normalize().resolve("OneConfig").resolve("profiles");
    /** In {@link #internal()}: the name of the profile opened last, opened again on the next start. */
    private static final String ACTIVE_PROFILE_FILE = "active-profile";
    private static final String PROFILE_CONTROLS_FILE = "profile-specific-controls";
    private static volatile ConfigManager core;
    private static volatile ConfigManager active;
    private static volatile String activeProfile = "";
    private static volatile ConfigManager internal;
    private static boolean profileOpened;

    private final Path folder;
    private final Map<String, Tree> trees = new LinkedHashMap<>();

    private ConfigManager(Path folder) {
        this.folder = folder.toAbsolutePath().normalize();
    }

    /** The manager of the player's configs: the active profile's folder (the profile opened last, else the default). */
    public static ConfigManager active() {
        ConfigManager manager = active;
        if (manager == null) {
            synchronized (ConfigManager.class) {
                if (active == null) {
                    String saved = readText(internal().folder.resolve(ACTIVE_PROFILE_FILE));
                    if (saved != null && !saved.isEmpty() && Files.isDirectory(profileFolder(saved))) {
                        activeProfile = saved;
                        active = new ConfigManager(profileFolder(saved));
                    } else {
                        active = core();
                    }
                }
                manager = active;
            }
        }
        return manager;
    }

    /** The manager of the game's config directory: the default profile's folder. */
    public static ConfigManager core() {
        ConfigManager manager = core;
        if (manager == null) {
            synchronized (ConfigManager.class) {
                if (core == null) core = new ConfigManager(FabricLoader.getInstance().getConfigDir());
                manager = core;
            }
        }
        return manager;
    }

    /** The manager of OneConfig's own state files, in OneConfig/ under the config directory (the same for every profile). */
    public static ConfigManager internal() {
        ConfigManager manager = internal;
        if (manager == null) {
            synchronized (ConfigManager.class) {
                if (internal == null) internal = new ConfigManager(core().folder.resolve("OneConfig"));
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
     * Registers {@code tree}: captures its current values as its defaults ({@link Config#captureDefaults}), runs the
     * pending migrations of the folder, then loads the values saved in the tree's file into it and writes them back
     * (with the options the file lacked), or writes its current (default) values when there is no file. A file that
     * can't be read is logged and left as it is, and the tree keeps its defaults. Then the tree registration
     * listeners run.
     *
     * @return the tree
     */
    public Tree register(Tree tree) {
        String id = tree.getID();
        if (id == null) throw new IllegalArgumentException("Cannot register a tree without an id");
        Config.captureDefaults(tree);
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

    /**
     * Lets configs be registered again after {@link #initialize()} (Hotwire starting mods while the game runs). Here
     * initialization never closes: a config constructed later waits in {@link #pendingConfigs()} for the next
     * {@link #initialize()}, so there is nothing to reopen.
     */
    public static void reopenInitialization() {
    }

    /**
     * Binds the trees of configs whose mod was turned off back to the active profile once it is on again. Trees stay
     * registered while their mod is off here (nothing detaches them), so none waits to be bound again.
     */
    public static void rebindDetached() {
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

    // ---- profiles ----

    /** The name of the active profile; "" is the default profile. */
    public static String activeProfile() {
        active();
        return activeProfile;
    }

    /** The profiles: the default one ("") first, then the folders of {@link #PROFILES_DIR} by name. */
    public static List<String> profiles() {
        List<String> out = new ArrayList<>();
        out.add("");
        if (Files.isDirectory(PROFILES_DIR)) {
            try (Stream<Path> list = Files.list(PROFILES_DIR)) {
                list.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted(String.CASE_INSENSITIVE_ORDER).forEach(out::add);
            } catch (IOException e) {
                LOGGER.error("Could not list the profiles in {}", PROFILES_DIR, e);
            }
        }
        return out;
    }

    /** The folder of the profile {@code name}. */
    public static Path profileFolder(String name) {
        return name.isEmpty() ? core().folder : PROFILES_DIR.resolve(name);
    }

    /**
     * Makes {@code name} the active profile: saves the registered trees to the old profile's folder, runs the new
     * folder's pending migrations, then loads every tree from the new folder (an option its file lacks, or a tree
     * without a file, takes its default) and writes it back there. The choice is kept for the next start.
     *
     * @throws IllegalArgumentException when there is no such profile
     */
    public static void openProfile(String name) {
        synchronized (ConfigManager.class) {
            ConfigManager old = active();
            if (name.equals(activeProfile)) return;
            Path folder = profileFolder(name);
            if (!Files.isDirectory(folder)) throw new IllegalArgumentException("There is no profile named " + name);
            old.saveAll();
            ConfigManager next = name.isEmpty() ? core() : new ConfigManager(folder);
            MigrationRunner.profileOpened(next.folder);
            for (Tree tree : old.trees()) next.adopt(tree);
            if (next != old) {
                synchronized (old.trees) {
                    old.trees.clear();
                }
            }
            active = next;
            activeProfile = name;
            writeText(internal().folder.resolve(ACTIVE_PROFILE_FILE), name);
        }
        for (ProfileChangeListener listener : profileListeners) listener.onProfileChanged(name);
    }

    /** Loads {@code tree} from this folder in place of the values it holds and keeps it here. */
    private void adopt(Tree tree) {
        String id = tree.getID();
        MigrationRunner.beforeLoad(folder);
        Path file = folder.resolve(id);
        boolean write = true;
        if (Files.isRegularFile(file)) {
            try {
                tree.overwrite(read(file, tree), false, false, null);
            } catch (Exception e) {
                LOGGER.error("Could not read config file {}; {} takes its defaults", file, id, e);
                tree.overwrite(Tree.tree(id), false, false, null);
                write = false;
            }
        } else {
            tree.overwrite(Tree.tree(id), false, false, null);
        }
        if (write) save(tree);
        synchronized (trees) {
            trees.put(id, tree);
        }
    }

    /**
     * Makes a new, empty profile: its configs take their defaults when it is opened.
     *
     * @throws IllegalArgumentException when the name is not a usable folder name or is taken
     */
    public static void createProfile(String name) throws IOException {
        Files.createDirectories(newProfileFolder(name));
    }

    /** Makes the profile {@code name} a copy of the profile {@code from} (with its current values when it is active). */
    public static void cloneProfile(String from, String name) throws IOException {
        Path source = profileFolder(from);
        if (!Files.isDirectory(source)) throw new IllegalArgumentException("There is no profile named " + from);
        Path target = newProfileFolder(name);
        if (from.equals(activeProfile())) active().saveAll();
        // the default profile's folder holds OneConfig's own folder, which holds the other profiles
        Path internalFolder = source.startsWith(internal().folder) ? null : internal().folder;
        try (Stream<Path> walk = Files.walk(source)) {
            for (Path path : (Iterable<Path>) walk::iterator) {
                if (internalFolder != null && path.startsWith(internalFolder)) continue;
                Path copy = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(copy);
                else Files.copy(path, copy);
            }
        }
    }

    /** Renames the profile {@code from} (not the default one) to {@code name}. */
    public static void renameProfile(String from, String name) throws IOException {
        if (from.isEmpty()) throw new IllegalArgumentException("The default profile can't be renamed");
        Path source = profileFolder(from);
        if (!Files.isDirectory(source)) throw new IllegalArgumentException("There is no profile named " + from);
        synchronized (ConfigManager.class) {
            Path target = newProfileFolder(name);
            boolean wasActive = from.equals(activeProfile());
            if (wasActive) active().saveAll();
            Files.move(source, target);
            if (wasActive) {
                ConfigManager next = new ConfigManager(target);
                synchronized (active.trees) {
                    next.trees.putAll(active.trees);
                }
                active = next;
                activeProfile = name;
                writeText(internal().folder.resolve(ACTIVE_PROFILE_FILE), name);
            }
        }
        for (ProfileChangeListener listener : profileListeners) listener.onProfileRenamed(from, name);
    }

    /** Deletes the profile {@code name} (not the default one) with its files; the default profile opens if it was active. */
    public static void deleteProfile(String name) throws IOException {
        if (name.isEmpty()) throw new IllegalArgumentException("The default profile can't be deleted");
        Path folder = profileFolder(name);
        if (!Files.isDirectory(folder)) throw new IllegalArgumentException("There is no profile named " + name);
        if (name.equals(activeProfile())) openProfile("");
        try (Stream<Path> walk = Files.walk(folder)) {
            for (Path path : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(path);
        }
        for (ProfileChangeListener listener : profileListeners) listener.onProfileDeleted(name);
    }

    /** Whether the game's controls are kept per profile (an option of the profiles page). */
    public static boolean profileSpecificControls() {
        return "true".equals(readText(internal().folder.resolve(PROFILE_CONTROLS_FILE)));
    }

    public static void setProfileSpecificControls(boolean value) {
        writeText(internal().folder.resolve(PROFILE_CONTROLS_FILE), String.valueOf(value));
    }

    private static Path newProfileFolder(String name) {
        String trimmed = name.trim();
        if (trimmed.isEmpty()) throw new IllegalArgumentException("A profile needs a name");
        if (!trimmed.equals(name) || name.startsWith(".") || name.chars().anyMatch(c -> c < 32 || "/\\:*?\"<>|".indexOf(c) >= 0)) {
            throw new IllegalArgumentException("A profile name can't hold / \\ : * ? \" < > |, start with a dot or begin or end with a space");
        }
        Path folder = PROFILES_DIR.resolve(name);
        if (Files.exists(folder)) throw new IllegalArgumentException("There is already a profile named " + name);
        return folder;
    }

    @Nullable
    private static String readText(Path file) {
        try {
            return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            LOGGER.error("Could not read {}", file, e);
            return null;
        }
    }

    private static void writeText(Path file, String text) {
        try {
            AtomicFiles.write(file, text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOGGER.error("Could not write {}", file, e);
        }
    }

    /** Hears profiles being opened, renamed and deleted. */
    public interface ProfileChangeListener {
        default void onProfileChanged(String newProfile) {
        }

        default void onProfileRenamed(String oldProfile, String newProfile) {
        }

        default void onProfileDeleted(String profile) {
        }
    }

    public static void addProfileChangeListener(ProfileChangeListener listener) {
        profileListeners.add(listener);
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
