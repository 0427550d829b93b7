// Stand-in for the game's item type (provided by the host in real life).
package net.minecraft.world.item;

public class Item {
}
