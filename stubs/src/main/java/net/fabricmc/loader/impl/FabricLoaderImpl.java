// Stand-in for the mod loader (Fabric Loader, provided by the host in real life). It really reads every
// fabric.mod.json on the class path, lists the mods and creates their entrypoint objects: a class with a
// static INSTANCE field (a Kotlin object) is that instance, any other class is made with its no-arg constructor.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private final Map<String, Object> instances = new LinkedHashMap<>();
    private Path gameDir = Path.of("run").toAbsolutePath();

    private FabricLoaderImpl() {
    }

    /** Finds the mods on the class path: each fabric.mod.json that the class loader can see. */
    public synchronized void load(Path gameDir, ClassLoader loader) {
        this.gameDir = gameDir.toAbsolutePath();
        mods.clear();
        try {
            Enumeration<URL> found = loader.getResources("fabric.mod.json");
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    Mod mod = new Mod(JsonParser.parseReader(reader).getAsJsonObject(), root(url));
                    mods.putIfAbsent(mod.getId(), mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the mods' fabric.mod.json files", e);
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> out = new ArrayList<>();
        for (Mod mod : mods.values()) {
            JsonElement declared = mod.json.has("entrypoints") ? mod.json.getAsJsonObject("entrypoints").get(key) : null;
            if (declared == null) continue;
            for (JsonElement entry : declared.getAsJsonArray()) {
                // The "adapter" field of an object entry is ignored here, and the value is always
                // taken as a whole class name. Fabric Loader's default adapter also accepts
                // "Class::member" forms, which fail in this stub once Class.forName is given them.
                String value = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                T instance = type.cast(instance(value));
                out.add(new EntrypointContainer<>() {
                    @Override
                    public T getEntrypoint() {
                        return instance;
                    }

                    @Override
                    public ModContainer getProvider() {
                        return mod;
                    }

                    @Override
                    public String getDefinition() {
                        return value;
                    }
                });
            }
        }
        return out;
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (EntrypointContainer<T> container : getEntrypointContainers(key, type)) out.add(container.getEntrypoint());
        return out;
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    private synchronized Object instance(String className) {
        return instances.computeIfAbsent(className, name -> {
            try {
                Class<?> type = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                try {
                    Field field = type.getField("INSTANCE");
                    if (Modifier.isStatic(field.getModifiers())) return field.get(null);
                } catch (NoSuchFieldException ignored) {
                    // not a Kotlin object
                }
                return type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Failures surface as IllegalStateException in this stub, where Fabric Loader
                // reports entrypoint creation failures as its EntrypointException.
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
        });
    }

    /** The folder or jar root a fabric.mod.json was found in. */
    private static Path root(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystem jar;
                try {
                    jar = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    jar = FileSystems.getFileSystem(uri);
                }
                return jar.getPath("/");
            }
            return Path.of(uri).getParent();
        } catch (URISyntaxException e) {
            throw new IOException("Bad mod location " + url, e);
        }
    }

    private static final class Mod implements ModContainer, ModMetadata {
        private final JsonObject json;
        private final Path root;

        Mod(JsonObject json, Path root) {
            this.json = json;
            this.root = root;
        }

        @Override
        public List<Path> getRootPaths() {
            return List.of(root);
        }

        @Override
        public Collection<ModContainer> getContainedMods() {
            // jar-in-jar mods are not read here
            return List.of();
        }

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return json.get("id").getAsString();
        }

        @Override
        public String getName() {
            return json.has("name") ? json.get("name").getAsString() : getId();
        }

        @Override
        public net.fabricmc.loader.api.Version getVersion() {
            // A missing "version" gives an empty string here, and the text is never parsed. Fabric
            // Loader requires the field and parses it as a semantic version where it can.
            String version = json.has("version") ? json.get("version").getAsString() : "";
            return () -> version;
        }

        /** The "authors" entries: a name, or an object with a "name". */
        @Override
        public Collection<net.fabricmc.loader.api.metadata.Person> getAuthors() {
            return people("authors");
        }

        /** The "contributors" entries, read as the authors are. */
        @Override
        public Collection<net.fabricmc.loader.api.metadata.Person> getContributors() {
            return people("contributors");
        }

        private Collection<net.fabricmc.loader.api.metadata.Person> people(String key) {
            List<net.fabricmc.loader.api.metadata.Person> out = new ArrayList<>();
            if (!json.has(key)) return out;
            for (JsonElement author : json.getAsJsonArray(key)) {
                String name = author.isJsonObject() ? author.getAsJsonObject().get("name").getAsString() : author.getAsString();
                out.add(() -> name);
            }
            return out;
        }
    }
}
