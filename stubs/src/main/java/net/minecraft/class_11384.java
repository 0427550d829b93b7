// Stand-in for the game class ScreenArea (a render state with screen bounds) under its intermediary name (the name the OneConfig mixins written against that game build use); provided by the host in real life. Called members only.
package net.minecraft;

public interface class_11384 {
    /** The state's screen bounds, or null. */
    class_8030 comp_4274();
}
