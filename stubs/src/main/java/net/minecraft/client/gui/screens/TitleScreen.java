// Stand-in for the game's main menu (provided by the host in real life): the stand-in game starts in its world and
// never shows it; OneConfig only asks whether a screen is the main menu.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }
}
