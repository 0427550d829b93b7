// Stand-in for the game's window (provided by the host in real life): an AWT frame showing a plain game
// view (sky over grass), in which the render library replacement shows screens and overlays.
package com.mojang.blaze3d.platform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class Window {
    private static final int GUI_SCALE = 2;

    private final int initialWidth;
    private final int initialHeight;
    private final CountDownLatch closed = new CountDownLatch(1);
    private JFrame frame;

    public Window(int width, int height) {
        this.initialWidth = width;
        this.initialHeight = height;
    }

    /** Shows the window (needs a display). */
    public void open(String title) {
        SwingUtilities.invokeLater(() -> {
            frame = new JFrame(title);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            JPanel view = new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    g.setColor(new Color(0x78A7FF));
                    g.fillRect(0, 0, getWidth(), getHeight() * 2 / 3);
                    g.setColor(new Color(0x5B8731));
                    g.fillRect(0, getHeight() * 2 / 3, getWidth(), getHeight());
                }
            };
            view.setPreferredSize(new Dimension(initialWidth, initialHeight));
            frame.getContentPane().add(view, BorderLayout.CENTER);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    closed.countDown();
                }
            });
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    public void awaitClose() throws InterruptedException {
        closed.await();
    }

    public void repaint() {
        if (frame != null) frame.repaint();
    }

    /** The frame, once opened, or null. */
    public JFrame frame() {
        return frame;
    }

    public int getScreenWidth() {
        return frame == null ? initialWidth : frame.getContentPane().getWidth();
    }

    public int getScreenHeight() {
        return frame == null ? initialHeight : frame.getContentPane().getHeight();
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    public double getGuiScale() {
        return GUI_SCALE;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(getWidth() / (double) GUI_SCALE);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(getHeight() / (double) GUI_SCALE);
    }
}
