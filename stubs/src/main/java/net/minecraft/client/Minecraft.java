// Stand-in for the game client (provided by the host in real life): the members the project calls, and a
// window (com.mojang.blaze3d.platform.Window) that shows a plain game view with the current screen over it.
// Not the game. Its "render thread" is the AWT event thread, where the window draws and takes input. OneConfig's
// keybind hook hears every key press and release first (whatever screen is open, a Compose screen's keys included); a
// press it did not use goes to the current screen, or, with none open, to the game's key mappings (the chat key, T
// unless rebound, opens the chat; Escape the pause menu). A click with a screen
// open goes to that screen. The game ticks 20 times a second while the window is open. The key mappings (Options) are
// saved in options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import javax.swing.SwingUtilities;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import org.jetbrains.skia.Canvas;

public class Minecraft {
    private static final String KEYBINDS = "org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager";
    private static final String EVENTS = "org.melmevik.oneconfig.api.event.v1.EventManager";
    private static final String EVENT_PACKAGE = "org.melmevik.oneconfig.api.event.v1.events.";
    private static final int TICK_MILLIS = 50;
    private static Minecraft instance;

    public final File gameDirectory;
    public Screen screen;
    /** The world shown: the stand-in always shows its one plain world. */
    public ClientLevel level = new ClientLevel();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    /** The frame's timing: the stand-in draws each frame at the start of a tick. */
    public final DeltaTracker deltaTracker = runsNormally -> 0f;
    private final net.minecraft.server.packs.resources.ReloadableResourceManager resourceManager = new net.minecraft.server.packs.resources.ReloadableResourceManager();
    public final Options options;
    public final MouseHandler mouseHandler = new MouseHandler();
    /** The game's own player and its connection: the stand-in shows no player entity and joins no server. */
    public net.minecraft.client.player.LocalPlayer player;
    public net.minecraft.client.multiplayer.ClientPacketListener connection;
    private final User user = new User("Player");
    private final GameNarrator narrator = new GameNarrator();
    private final Window window;
    private float mouseX;
    private float mouseY;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.options = new Options(this, gameDirectory);
        this.window = new Window(854, 480);
        window.setGame(new Window.Hook() {
            @Override
            public void render(Canvas canvas, int width, int height, long nanoTime) {
                gameRenderer.render(deltaTracker, true);
                renderGui(canvas, 0f);
                Screen current = screen;
                if (current != null) {
                    if (current.width != window.getGuiScaledWidth() || current.height != window.getGuiScaledHeight()) {
                        current.resize(Minecraft.this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
                    }
                    canvas.save();
                    canvas.scale(window.getGuiScale(), window.getGuiScale());
                    current.render(new GuiGraphicsExtractor(canvas), (int) mouseX, (int) mouseY, 0f);
                    canvas.restore();
                }
                // the call OneConfig's Mixin_FramebufferRenderEvent makes at the TAIL of GameRenderer.render, which in
                // the real game draws the HUD and the screen too
                postModEvent("FramebufferRenderEvent$End");
            }

            @Override
            public boolean input(AWTEvent event) {
                Screen current = screen;
                if (event instanceof KeyEvent key && key.getID() != KeyEvent.KEY_TYPED) {
                    boolean pressed = key.getID() == KeyEvent.KEY_PRESSED;
                    int code = InputConstants.fromAwt(key);
                    // OneConfig's keybind hook hears every key change first; a press it used goes no further
                    if (keyChanged(code, pressed) && pressed) return true;
                    if (current != null && pressed) return current.keyPressed(code, key.getKeyCode(), InputConstants.modifiersFromAwt(key));
                    // the game's key mappings: T opens the chat
                    if (pressed && options.keyChat.matches(code)) setScreen(new ChatScreen(""));
                    if (pressed && code == InputConstants.KEY_ESCAPE) setScreen(new PauseScreen(true));
                } else if (event instanceof MouseEvent mouse && mouse.getID() == MouseEvent.MOUSE_MOVED) {
                    mouseX = mouse.getX() * window.contentScale() / window.getGuiScale();
                    mouseY = mouse.getY() * window.contentScale() / window.getGuiScale();
                    mouseHandler.moved(mouse.getX(), mouse.getY());
                } else if (event instanceof MouseEvent mouse && (mouse.getID() == MouseEvent.MOUSE_PRESSED || mouse.getID() == MouseEvent.MOUSE_RELEASED)) {
                    boolean pressed = mouse.getID() == MouseEvent.MOUSE_PRESSED;
                    if (current != null && pressed) {
                        float scale = window.contentScale() / window.getGuiScale();
                        current.mouseClicked(mouse.getX() * scale, mouse.getY() * scale, InputConstants.mouseButtonFromAwt(mouse));
                    }
                    if (current == null || !pressed) {
                        callModHook(KEYBINDS, "mouseChanged", new Class<?>[] {int.class, boolean.class}, InputConstants.mouseButtonFromAwt(mouse), pressed);
                    }
                }
                return false;
            }
        });
        instance = this;
        resourceManager.createReload();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * A key going down or up, as the game's keyboard handler reports it to the mods' key hooks at its start, whatever
     * screen is open (OneConfig's keybind hook hears it there); true when a hook used it.
     */
    public boolean keyChanged(int keyCode, boolean pressed) {
        return Boolean.TRUE.equals(callModHook(KEYBINDS, "keyChanged", new Class<?>[] {int.class, boolean.class}, keyCode, pressed));
    }

    /** Whether the world is played on the integrated server: the stand-in's one world is a single-player world. */
    public boolean isLocalServer() {
        return level != null;
    }

    public User getUser() {
        return user;
    }

    public net.minecraft.server.packs.resources.ReloadableResourceManager getResourceManager() {
        return resourceManager;
    }

    public Window getWindow() {
        return window;
    }

    /** Whether the game window has the focus. */
    public boolean isWindowActive() {
        return window.frame() != null && window.frame().isActive();
    }

    /**
     * Stand-in only: calls the static method that a mod's mixin calls at this point of the game (the stand-in applies
     * no mixins), when that mod is loaded.
     */
    public static Object callModHook(String className, String method, Class<?>[] types, Object... args) {
        try {
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getMethod(method, types).invoke(null, args);
        } catch (ClassNotFoundException absent) {
            // the mod is not loaded
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method + " failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    /**
     * Stand-in only: posts the event OneConfig's event mixins post at this point of the game (its class
     * [name] in OneConfig's event package, made with [args], or its object), when OneConfig is loaded; returns it.
     */
    public static Object postModEvent(String name, Object... args) {
        try {
            Class<?> type = Class.forName(EVENT_PACKAGE + name, true, Thread.currentThread().getContextClassLoader());
            Object event = args.length == 0 ? type.getField("INSTANCE").get(null) : type.getConstructors()[0].newInstance(args);
            callModHook(EVENTS, "post", new Class<?>[] {Object.class}, event);
            return event;
        } catch (ClassNotFoundException absent) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name + " failed", e);
        }
    }

    /** One game tick; at its end, the call OneConfig's Mixin_TickEvent makes at the TAIL of Minecraft.tick. */
    public void tick() {
        postModEvent("TickEvent$End");
    }

    /** Makes [screen] the current screen (null: back to the game view): the old one is removed, the new one set up. */
    public void setScreen(Screen screen) {
        if (!isSameThread()) {
            execute(() -> setScreen(screen));
            return;
        }
        // the call OneConfig's Mixin_ScreenOpenEvent makes at the HEAD of setScreen: a cancelled event keeps the screen
        Object event = postModEvent("ScreenOpenEvent", screen);
        try {
            if (event != null && (boolean) event.getClass().getMethod("getCancelled").invoke(event)) return;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Screen old = this.screen;
        if (old != null && old != screen) old.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        window.repaint();
    }

    /** The GUI pass of a frame: the game's HUD ({@link Gui#render}) drawn on [canvas] (window pixels) at the GUI scale. */
    public void renderGui(Canvas canvas, float partialTick) {
        canvas.save();
        canvas.scale(window.getGuiScale(), window.getGuiScale());
        gui.render(new GuiGraphicsExtractor(canvas), runsNormally -> partialTick);
        canvas.restore();
    }

    /** Whether the caller is on the game's render thread. */
    public boolean isSameThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    /** Runs [task] on the render thread, after what it is doing now. */
    public void schedule(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    /** Runs [task] on the render thread. */
    public void execute(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    /** Opens the game window and returns once the player closes it. */
    public void run() throws InterruptedException {
        window.open("Block game (stand-in)");
        javax.swing.Timer ticks = new javax.swing.Timer(TICK_MILLIS, e -> tick());
        ticks.start();
        window.awaitClose();
        ticks.stop();
    }
}
