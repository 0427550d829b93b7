// Stand-in for the game's window (provided by the host in real life): an AWT frame drawn with Skia (a skiko
// SkiaLayer) that shows a plain game view (sky over grass) each frame. Hooks added with addHook stand for the
// render library's own mixins into the game's renderer and input: each frame they draw after the game view,
// and they see every mouse and key event first.
package com.mojang.blaze3d.platform;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import org.jetbrains.skia.Canvas;
import org.jetbrains.skia.Paint;
import org.jetbrains.skia.Rect;
import org.jetbrains.skia.PixelGeometry;
import org.jetbrains.skiko.SkiaLayer;
import org.jetbrains.skiko.SkiaLayerAnalytics;
import org.jetbrains.skiko.SkiaLayerProperties;

public final class Window {
    private static final int GUI_SCALE = 2;
    private static final int FRAME_MILLIS = 16;

    /** Draws over the game view each frame and sees input first (see the file comment). */
    public interface Hook {
        /** Draws after the game view; width and height in framebuffer pixels. */
        void render(Canvas canvas, int width, int height, long nanoTime);

        /** A mouse or key event of the window, positions in window units; true takes it from the game. */
        boolean input(AWTEvent event);
    }

    private final int initialWidth;
    private final int initialHeight;
    private final CountDownLatch closed = new CountDownLatch(1);
    private final List<Hook> hooks = new CopyOnWriteArrayList<>();
    private Hook game;
    private JFrame frame;
    private SkiaLayer layer;

    public Window(int width, int height) {
        this.initialWidth = width;
        this.initialHeight = height;
    }

    /** The game's own drawing (after the game view, before the hooks) and input handling (after the hooks). */
    public void setGame(Hook game) {
        this.game = game;
    }

    public void addHook(Hook hook) {
        hooks.add(hook);
    }

    /** Shows the window (needs a display) and draws it each frame until it is closed. */
    public void open(String title) {
        SwingUtilities.invokeLater(() -> {
            frame = new JFrame(title);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            layer = new SkiaLayer(null, new SkiaLayerProperties(), SkiaLayerAnalytics.Companion.getEmpty(), PixelGeometry.UNKNOWN);
            layer.setRenderDelegate((canvas, width, height, nanoTime) -> {
                paintGameView(canvas, width, height);
                if (game != null) game.render(canvas, width, height, nanoTime);
                for (Hook hook : hooks) hook.render(canvas, width, height, nanoTime);
            });
            layer.setPreferredSize(new Dimension(initialWidth, initialHeight));
            Listener listener = new Listener();
            layer.addMouseListener(listener);
            layer.addMouseMotionListener(listener);
            layer.addMouseWheelListener(listener);
            layer.addKeyListener(listener);
            layer.setFocusable(true);
            frame.setFocusTraversalKeysEnabled(false);
            layer.setFocusTraversalKeysEnabled(false);
            frame.getContentPane().add(layer, BorderLayout.CENTER);
            Timer timer = new Timer(FRAME_MILLIS, e -> layer.needRedraw());
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    layer.requestFocusInWindow();
                }

                @Override
                public void windowClosed(WindowEvent e) {
                    timer.stop();
                    layer.dispose();
                    closed.countDown();
                }
            });
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
            timer.start();
        });
    }

    /** The plain game view: sky over grass. */
    public static void paintGameView(Canvas canvas, float width, float height) {
        float horizon = height * 2 / 3;
        canvas.drawRect(Rect.makeXYWH(0, 0, width, horizon), fill(0xFF78A7FF));
        canvas.drawRect(Rect.makeXYWH(0, horizon, width, height - horizon), fill(0xFF5B8731));
    }

    private static Paint fill(int argb) {
        Paint paint = new Paint();
        paint.setColor(argb);
        return paint;
    }

    public void awaitClose() throws InterruptedException {
        closed.await();
    }

    public void repaint() {
        if (layer != null) layer.needRedraw();
    }

    /** The frame, once opened, or null. */
    public JFrame frame() {
        return frame;
    }

    /** Framebuffer pixels per window unit. */
    public float contentScale() {
        return layer == null ? 1f : layer.getContentScale();
    }

    /** Width of the window's drawing area in window units. */
    public int getScreenWidth() {
        return layer == null || layer.getWidth() == 0 ? initialWidth : layer.getWidth();
    }

    public int getScreenHeight() {
        return layer == null || layer.getHeight() == 0 ? initialHeight : layer.getHeight();
    }

    /** Width of the framebuffer in pixels. */
    public int getWidth() {
        return Math.round(getScreenWidth() * contentScale());
    }

    public int getHeight() {
        return Math.round(getScreenHeight() * contentScale());
    }

    public int getGuiScale() {
        return GUI_SCALE;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(getWidth() / (double) GUI_SCALE);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(getHeight() / (double) GUI_SCALE);
    }

    private void input(AWTEvent event) {
        for (Hook hook : hooks) {
            if (hook.input(event)) return;
        }
        if (game != null) game.input(event);
    }

    private final class Listener implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {
        @Override
        public void mousePressed(MouseEvent e) {
            layer.requestFocusInWindow();
            input(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            input(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            input(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            input(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            input(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            input(e);
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            input(e);
        }

        @Override
        public void keyPressed(KeyEvent e) {
            input(e);
        }

        @Override
        public void keyReleased(KeyEvent e) {
            input(e);
        }

        @Override
        public void keyTyped(KeyEvent e) {
            input(e);
        }
    }
}
