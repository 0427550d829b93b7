// Stand-in for the game's GUI render state (provided by the host in real life): what the GUI draws in a frame.
package net.minecraft.client.renderer.state.gui;

public class GuiRenderState {
}
