// Stand-in for the game class ItemStack under its intermediary name (the name the OneConfig mixins written against that game build use); provided by the host in real life. Called members only.
package net.minecraft;

public class class_1799 {
    /** Whether the stack is empty. */
    public boolean method_7960() {
        return true;
    }
}
