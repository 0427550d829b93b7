// Stand-in for the game's key mapping (provided by the host in real life): a named action bound to one key or mouse
// button, in a category of the controls screen; each made is in the game's registry of mappings. Not the game. The
// stand-in applies no mixins, so setKey makes the calls OneConfig's key mapping reset mixin makes there.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final String BRIDGE = "org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindBridgeImpl";
    private static final String VANILLA_PROPERTIES = "org.melmevik.oneconfig.internal.ui.keybind.VanillaKeyMappingProperties";

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** The translation key of the action, e.g. "key.chat". */
    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        // OneConfig's Mixin_KeyMappingResetDetect, HEAD: a mirror of a OneConfig keybind set back to its default key from
        // outside OneConfig's bridge has the bridge put back the keybind's whole default instead
        if (key.equals(defaultKey) && resetByBridge()) return;
        this.key = key;
        // and at RETURN: the game keybind property of this mapping follows it
        Minecraft.callModHook(VANILLA_PROPERTIES, "onKeyChanged", new Class<?>[] {KeyMapping.class}, this);
    }

    /** The bridge's side of the reset hook: true when it handled the reset (the mixin then cancels the set). */
    private boolean resetByBridge() {
        try {
            Object bridge = Minecraft.callModHook(BRIDGE, "instance", new Class<?>[0]);
            if (bridge == null || (boolean) bridge.getClass().getMethod("isInternalSetKey").invoke(bridge)) return false;
            if (bridge.getClass().getMethod("bindFor", KeyMapping.class).invoke(bridge, this) == null) return false;
            return (boolean) bridge.getClass().getMethod("menuReset", KeyMapping.class).invoke(bridge, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the key mapping reset hook failed", e);
        }
    }

    /** The bound key as the options file keeps it, e.g. "key.keyboard.t". */
    public String saveString() {
        return key.getName();
    }

    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    /** Whether the key with code [keyCode] (keyboard) is this mapping's. */
    public boolean matches(int keyCode) {
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    /** Rebuilds the game's key lookup after keys were changed (the stand-in looks keys up on each press). */
    public static void resetMapping() {
    }

    @Override
    public int compareTo(KeyMapping other) {
        int byCategory = category.compareTo(other.category);
        return byCategory != 0 ? byCategory : name.compareTo(other.name);
    }
}
