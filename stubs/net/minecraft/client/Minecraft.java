// Stand-in for the Minecraft client (the game is not served by any registry): task queue, screen,
// player, textures and one frame drawn a tick.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;

    private static Minecraft instance;

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public Screen screen;
    public LocalPlayer player;
    public MinecraftServer singleplayerServer;
    public GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor(WIDTH, HEIGHT);
    public int mouseX;
    public int mouseY;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final User user;

    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Queues the task; it runs at the start of the next tick.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Null closes the open screen; a new screen is sized to the window and initialised.
     */
    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, WIDTH, HEIGHT);
        }
    }

    /**
     * One game tick: the tasks queued before it, the end-of-tick listeners, then one frame.
     */
    public void runTick() {
        for (int pending = tasks.size(); pending > 0; pending--) {
            tasks.poll().run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);

        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(WIDTH, HEIGHT);
        frame.fill(0, 0, WIDTH, HEIGHT, 0xFF1E2A3A);
        if (screen != null) {
            screen.extractBackground(frame, mouseX, mouseY, 0.0F);
            screen.extractRenderState(frame, mouseX, mouseY, 0.0F);
        }
        lastFrame = frame;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public User getUser() {
        return user;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }
}
