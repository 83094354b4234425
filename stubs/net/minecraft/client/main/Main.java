// Stand-in for the Minecraft game (not served by any registry): starts the client the way Fabric
// Loader does, shows the title screen, then plays one typed action a line from standard input and
// prints what a player would see. Type help for the actions.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

public final class Main {
    private static final String HELP = """
            Actions, one a line:
              /<command>                   a client command, e.g. /rimskin
              key <code>                   a key press (344 Right Shift, 256 Escape, 264/265 Down/Up)
              click <x> <y> [button]       a mouse click (0 left, 1 right)
              scroll <x> <y> <amount>      the mouse wheel (positive is up)
              drop <path>...               files dropped on the window
              tick [n]                     n game ticks, each drawing one frame
              wait <ms>                    let background work go on
              screen                       the open screen, its widgets and the texts of the last frame
              shot <file.png>              the last frame as a PNG
              join | leave                 join or leave the integrated server
              remote <name> <file.png|clear> [slim]   another player sends its skin, or its clear
              tab                          the tab list with each player's skin
              hand                         the textures the first-person hands are drawn with
              quit""";

    /**
     * The channel another player's RimSkin client sends its skin on.
     */
    private static final Identifier SKIN_SYNC = Identifier.fromNamespaceAndPath("rimskin", "skin_sync");

    private final Minecraft minecraft;
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final Map<String, PlayerInfo> tabList = new LinkedHashMap<>();

    private Main(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static void main(String[] args) throws Exception {
        // Only --username in the first two arguments is read, else Player; the game parses all its
        // options in any order.
        String name = args.length >= 2 && args[0].equals("--username") ? args[1] : "Player";
        Minecraft minecraft = new Minecraft(new User(GameProfile.offline(name)));
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        Main game = new Main(minecraft);
        ClientCommandRegistrationCallback.EVENT.invoker().register(game.commands, new CommandBuildContext() {
        });
        minecraft.setScreenAndShow(new TitleScreen());
        System.out.println("Game started as " + name + ". Type help for the actions.");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Typed lines replace the game's window and render loop, so nothing ticks or draws until a
        // tick action asks.
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            System.out.println("> " + line.trim());
            try {
                game.play(line.trim());
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }
        System.exit(0);
    }

    private void play(String line) throws Exception {
        String[] words = line.split("\\s+");
        Screen screen = minecraft.screen;
        switch (words[0]) {
            case "", "#" -> {
            }
            case "help" -> System.out.println(HELP);
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    minecraft.runTick();
                }
            }
            case "wait" -> Thread.sleep(Long.parseLong(words[1]));
            case "key" -> {
                int key = Integer.parseInt(words[1]);
                if ((screen == null || !screen.keyPressed(new KeyEvent(key, 0, 0))) && !KeyMapping.click(key)) {
                    System.out.println("Nothing took key " + key + ".");
                }
            }
            case "click" -> {
                minecraft.mouseX = Integer.parseInt(words[1]);
                minecraft.mouseY = Integer.parseInt(words[2]);
                int button = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                if (screen == null || !screen.mouseClicked(new MouseButtonEvent(minecraft.mouseX, minecraft.mouseY, button), false)) {
                    System.out.println("Nothing took the click.");
                }
            }
            case "scroll" -> {
                if (screen == null || !screen.mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]))) {
                    System.out.println("Nothing took the scroll.");
                }
            }
            case "drop" -> {
                if (screen != null) {
                    screen.onFilesDrop(Arrays.stream(words).skip(1).map(Path::of).toList());
                }
            }
            case "screen" -> printScreen(screen);
            case "shot" -> {
                ImageIO.write(minecraft.lastFrame.image(), "png", new File(words[1]));
                System.out.println("Saved the last frame to " + words[1] + ".");
            }
            case "join" -> join();
            case "leave" -> {
                minecraft.player = null;
                minecraft.singleplayerServer = null;
                tabList.clear();
                minecraft.setScreenAndShow(new TitleScreen());
                System.out.println("Left the world.");
            }
            case "remote" -> remote(words[1], words[2], words.length > 3 && words[3].equals("slim"));
            case "tab" -> tabList.values().forEach(info -> System.out.println(info.getProfile().name() + ": " + describe(info.getSkin())));
            case "hand" -> {
                Identifier vanilla = DefaultPlayerSkin.getDefaultSkin().body().texturePath();
                // The hands are printed from the renderer's results, not drawn into any frame as
                // the game draws them.
                AvatarRenderer renderer = new AvatarRenderer();
                System.out.println("Right hand: " + renderer.renderRightHand(vanilla) + ", left hand: " + renderer.renderLeftHand(vanilla));
            }
            default -> {
                if (!line.startsWith("/")) {
                    System.out.println("Unknown action; type help.");
                    return;
                }
                commands.execute(line.substring(1), () -> minecraft);
            }
        }
    }

    private void printScreen(Screen screen) {
        if (screen == null) {
            System.out.println("No screen is open.");
            return;
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (AbstractWidget widget : screen.children()) {
            System.out.println("  " + widget.getClass().getSimpleName() + " \"" + widget.getMessage().getString() + "\" at "
                    + widget.getX() + "," + widget.getY() + " size " + widget.getWidth() + "x" + widget.getHeight());
        }
        System.out.println("  Texts of the last frame:");
        minecraft.lastFrame.texts().forEach(text -> System.out.println("    " + text));
    }

    private void join() {
        if (minecraft.player != null) {
            System.out.println("Already in a world.");
            return;
        }
        GameProfile profile = minecraft.getUser().profile();
        // Joining makes no world and no connection: the server and player objects are built in
        // place, and each packet for this client is printed and handed straight to the client
        // receivers.
        MinecraftServer server = new MinecraftServer();
        server.getPlayerList().getPlayers().add(new ServerPlayer(profile, ClientPlayNetworking.getGlobalReceivers(), (channel, bytes) -> {
            System.out.println("[Client] received " + describe(channel, bytes));
            ClientPlayNetworking.receive(channel, bytes);
        }));
        minecraft.singleplayerServer = server;
        minecraft.player = new LocalPlayer(profile);
        tabList.put(profile.name(), new PlayerInfo(profile));
        minecraft.setScreenAndShow(null);
        System.out.println("Joined the integrated server as " + profile.name() + ".");
    }

    /**
     * Another player, whose client runs the same mods, joins if new and sends its skin on the wire
     * as its client would: its id, the PNG's hash, the model and the PNG (empty to clear).
     */
    private void remote(String name, String file, boolean slim) throws Exception {
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server == null) {
            System.out.println("Join a world first.");
            return;
        }
        GameProfile profile = GameProfile.offline(name);
        ServerPlayer player = server.getPlayerList().getPlayer(profile.id());
        if (player == null) {
            player = new ServerPlayer(profile, ClientPlayNetworking.getGlobalReceivers(),
                    (channel, bytes) -> System.out.println("[" + name + "'s client] received " + describe(channel, bytes)));
            server.getPlayerList().getPlayers().add(player);
            tabList.put(name, new PlayerInfo(profile));
            System.out.println(name + " joined the game.");
        }
        byte[] png = file.equals("clear") ? new byte[0] : Files.readAllBytes(Path.of(file));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        buffer.writeUUID(profile.id());
        buffer.writeUtf(png.length == 0 ? "" : HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png)));
        buffer.writeUtf(slim ? "SLIM" : "CLASSIC");
        buffer.writeByteArray(png);
        // The packet goes straight into the server receivers, as if the other client had sent it,
        // with no network between.
        ServerPlayNetworking.receive(server, player, SKIN_SYNC, buffer.toByteArray());
    }

    private String describe(Identifier channel, byte[] bytes) {
        String owner = new RegistryFriendlyByteBuf(bytes).readUUID().toString();
        for (PlayerInfo info : tabList.values()) {
            if (info.getProfile().id().toString().equals(owner)) {
                owner = info.getProfile().name();
            }
        }
        return channel + " for " + owner + " (" + bytes.length + " bytes)";
    }

    private String describe(PlayerSkin skin) {
        String size = minecraft.getTextureManager().getTexture(skin.body().texturePath()) instanceof DynamicTexture texture
                ? " " + texture.getPixels().getWidth() + "x" + texture.getPixels().getHeight()
                : "";
        return "texture " + skin.body().texturePath() + size + ", model " + skin.model();
    }
}
