package org.melmevik.oneconfig.api.platform.v1;

/**
 * The game's names of keyboard keys and mouse buttons (GLFW codes).
 */
public interface Keys {
    /** The name of key [key], as the game shows it. */
    String keyName(int key);

    /** The name of mouse button [button], as the game shows it. */
    String mouseName(int button);
}
