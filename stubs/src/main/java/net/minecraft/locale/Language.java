// Stand-in for the game's language table (provided by the host in real life): the English (en_us) strings of the
// game and of every loaded mod, read from each namespace's assets/<namespace>/lang/en_us.json on the class path
// (the game's own namespace is "minecraft", a mod's is its id), loaded once on first use.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger("Language");
    private static volatile Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
                language = instance;
            }
        }
        return language;
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }

    /**
     * Reads the en_us files once, and only for the minecraft namespace and each mod's id. The game
     * instead reads the selected language, with en_us as a fallback, for every namespace in its
     * resource packs, and does so again on each resource reload.
     */
    private static Language load() {
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) namespaces.add(mod.getMetadata().getId());
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, String> strings = new HashMap<>();
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            strings.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Cannot read the language file of {}", namespace, e);
            }
        }
        LOGGER.info("Loaded {} strings (en_us) of {}", strings.size(), namespaces);
        return new Language(strings);
    }
}
