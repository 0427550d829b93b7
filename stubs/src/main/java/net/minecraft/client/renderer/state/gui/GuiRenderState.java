// Stand-in for the game's GUI render state (provided by the host in real life): what the GUI draws in a frame, here
// recorded as a Skia picture in GUI pixels until the GUI renderer draws it.
package net.minecraft.client.renderer.state.gui;

import org.jetbrains.skia.Canvas;
import org.jetbrains.skia.Picture;
import org.jetbrains.skia.PictureRecorder;
import org.jetbrains.skia.Rect;

public class GuiRenderState {
    private PictureRecorder recorder;

    /** Stand-in only: the canvas the frame's GUI is recorded on, [width] by [height] GUI pixels. */
    public Canvas canvas(int width, int height) {
        if (recorder == null) {
            recorder = new PictureRecorder();
            return recorder.beginRecording(Rect.makeWH(width, height), null);
        }
        return recorder.getRecordingCanvas();
    }

    /** Stand-in only: what was recorded since the last reset, or null; the recording ends here. */
    public Picture finish() {
        PictureRecorder done = recorder;
        recorder = null;
        return done == null ? null : done.finishRecordingAsPicture();
    }

    /** Drops what this frame recorded. */
    public void reset() {
        if (recorder != null) recorder.close();
        recorder = null;
    }
}
