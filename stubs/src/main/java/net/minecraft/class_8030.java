// Stand-in for the game class ScreenRectangle under its intermediary name (the name the OneConfig mixins written against that game build use); provided by the host in real life. Called members only.
package net.minecraft;

public record class_8030(int left, int top, int width, int height) {
    /** Left edge. */
    public int method_49620() {
        return left;
    }

    /** Top edge. */
    public int method_49618() {
        return top;
    }

    /** Right edge. */
    public int method_49621() {
        return left + width;
    }

    /** Bottom edge. */
    public int method_49619() {
        return top + height;
    }
}
