// Stand-in for the game's chat (provided by the host in real life): keeps the messages it is given and prints them
// to the log, as the stand-in game draws no chat.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addClientSystemMessage(Component message) {
        messages.add(message);
        System.out.println("[chat] " + message.getString());
    }

    public List<Component> messages() {
        return messages;
    }
}
