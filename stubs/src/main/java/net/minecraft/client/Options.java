// Stand-in for the game's options (provided by the host in real life): the key mappings, saved in options.txt of the
// game folder as "key_<name>:<key>" lines and loaded from it at start. Not the game. The stand-in applies no mixins, so
// load and save make the calls OneConfig's options load/save mixins make there.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 81, "key.categories.inventory");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyChat = new KeyMapping("key.chat", 84, "key.categories.multiplayer");
    public final KeyMapping[] keyMappings = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyDrop, keyInventory, keyChat};

    private static final String KEYBIND_PACKAGE = "org.melmevik.oneconfig.internal.ui.keybind.";
    private static final String KEYBIND_CONFLICTS = "org.melmevik.oneconfig.internal.ui.components.settings.KeybindConflicts";

    private final OptionInstance<NarratorStatus> narrator = new OptionInstance<>(NarratorStatus.OFF);
    private final File optionsFile;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    /** Reads the bound keys from options.txt (a missing file leaves the defaults). */
    public void load() {
        // OneConfig's Mixin_OptionsLoadDetect, HEAD: its conflict detection reads the keys as saved, before they load
        Minecraft.callModHook(KEYBIND_CONFLICTS, "readSavedKeybinds", new Class<?>[] {File.class}, optionsFile);
        if (!optionsFile.isFile()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (!line.startsWith("key_") || colon < 0) continue;
                String name = line.substring(4, colon);
                for (KeyMapping mapping : keyMappings) {
                    if (mapping.getName().equals(name)) mapping.setKey(InputConstants.getKey(line.substring(colon + 1)));
                }
            }
            KeyMapping.resetMapping();
        } catch (IOException e) {
            System.err.println("Could not read " + optionsFile + ": " + e);
        }
    }

    /** Writes the bound keys to options.txt. */
    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        try {
            Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Could not save " + optionsFile + ": " + e);
        }
        // OneConfig's Mixin_OptionsSaveDetect, RETURN: the keybind profiles, then the game keybinds' properties
        Minecraft.callModHook(KEYBIND_PACKAGE + "MinecraftKeybindProfiles", "onOptionsSaved", new Class<?>[0]);
        Minecraft.callModHook(KEYBIND_PACKAGE + "VanillaKeyMappingProperties", "onOptionsSaved", new Class<?>[0]);
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    /** How the game reads and writes each option by name (for reports, the dumped options). */
    public interface OptionAccess {
        <T> void process(String name, OptionInstance<T> option);
    }

    /** How the game reads and writes each option by name while loading or saving the options file. */
    public interface FieldAccess extends OptionAccess {
        String process(String name, String value);
    }

    public OptionInstance<NarratorStatus> narrator() {
        return narrator;
    }
}
