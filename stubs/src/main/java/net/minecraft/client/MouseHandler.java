// Stand-in for the game's mouse handler (provided by the host in real life): the pointer's last position in the
// window, in window pixels, as the stand-in window reports it.
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }

    /** Stand-in only: the window reports where the pointer moved. */
    public void moved(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
