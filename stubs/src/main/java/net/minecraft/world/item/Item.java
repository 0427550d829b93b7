// Stand-in for the game's item type (provided by the host in real life): an item with its name's language key.
package net.minecraft.world.item;

public class Item {
    private final String descriptionId;

    public Item() {
        this("item.minecraft.air");
    }

    public Item(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
