// Stand-in for the game's fog renderer (provided by the host in real life).
package net.minecraft.client.renderer.fog;

public class FogRenderer {
}
