// Stand-in for the game's item constants (provided by the host in real life).
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("block.minecraft.air");

    private Items() {
    }
}
