// Stand-in for the game's client-side world (provided by the host in real life): the stand-in game always
// shows one plain world.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
