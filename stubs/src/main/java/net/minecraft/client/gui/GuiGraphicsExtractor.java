// Stand-in for the game's GUI drawing context (provided by the host in real life).
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
