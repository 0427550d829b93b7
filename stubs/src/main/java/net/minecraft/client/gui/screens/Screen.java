// Stand-in for the game's screen base class (provided by the host in real life).
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
