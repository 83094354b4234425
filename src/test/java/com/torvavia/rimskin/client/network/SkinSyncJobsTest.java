/*
 * Tests of skin sync between the game's client, its integrated server and other players' clients.
 * Most play a script in a game process where join connects the local player and remote gives
 * another player a skin from a PNG. The printed lines show which packets each side sent or
 * received. count and assertInOrder check how often and in what order those lines appear. One test
 * instead calls client code in this JVM through ModHarness.client and reads the pixels of the
 * textures it builds.
 */
package com.torvavia.rimskin.client.network;

import static com.torvavia.rimskin.GameSession.assertInOrder;
import static com.torvavia.rimskin.GameSession.count;
import static com.torvavia.rimskin.ModHarness.png;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.torvavia.rimskin.GameSession;
import com.torvavia.rimskin.ModHarness;
import com.torvavia.rimskin.client.ingame.LocalSkinTexture;
import com.torvavia.rimskin.client.viewmodel.SelectedSkin;
import com.torvavia.rimskin.network.payload.SkinSyncPayload;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinModel;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

import org.junit.jupiter.api.Test;

/**
 * Skin sync between the stand-in game's client, its integrated server and other players' clients.
 * Sync is on the Sync button at 511,42 of the RimSkin screen; Slim at 512,135.
 */
class SkinSyncJobsTest {
    /**
     * Printed for each send of the selected skin, followed by the file name and the model in
     * brackets.
     */
    private static final String SENT = "Sent RimSkin skin sync packet";
    /**
     * GameProfile.offline derives the id from the name alone, so this JVM and the game process
     * agree on alex's id.
     */
    private static final String ALEX = "Received RimSkin remote skin for " + GameProfile.offline("alex").id();

    @Test
    void joiningSendsTheSelectedSkinToTheServerTheSenderAndTheOthers() {
        GameSession game = new GameSession("join");
        game.skin("a.png", 64, 64, 80);
        // bob.png lies outside the skins folder; it is the file the remote command gives to bob.
        png(game.folder.resolve("bob.png"), 64, 64, 81);

        String out = game.play("/rimskin", "tick", "join", "remote bob bob.png", "tick", "tick");

        // Player's skin must reach both Player's own client and bob's client, and the action-bar
        // confirmation must follow on a later tick.
        assertInOrder(out, "> remote bob", "> tick", "[Client] received rimskin:skin_sync for Player",
                "[bob's client] received rimskin:skin_sync for Player", SENT + ": a.png (CLASSIC)", "> tick",
                "[Action bar] RimSkin: Skin synced");
    }

    @Test
    void anotherSkinOrModelIsSentAgainButTheRecheckDoesNotResend() {
        GameSession game = new GameSession("resend");
        game.skin("a.png", 64, 64, 82);
        game.skin("b.png", 64, 64, 83);

        try (GameSession session = game.start(Map.of())) {
            // There must be exactly one send after joining, even after 250 more ticks.
            assertEquals(1, count(session.send("/rimskin", "tick", "join", "tick", "tick 250"), SENT));
            // Selecting b, card 1, and then Slim should each cause one send, first with the new
            // file and then with the new model.
            session.send("/rimskin", "tick", "click 100 153", "tick", "click 512 135", "tick");
        }

        assertInOrder(game.output(), "> tick 250", SENT + ": b.png (CLASSIC)", SENT + ": b.png (SLIM)");
    }

    @Test
    void anotherPlayersSkinIsShownOnceAndItsClearRemovesIt() {
        GameSession game = new GameSession("remote");
        png(game.folder.resolve("alex.png"), 64, 64, 84);

        // alex gets the same skin twice, yet the received line may appear only once. After clear,
        // alex falls back to the default wide texture.
        String out = game.play("join", "remote alex alex.png slim", "tick", "tab", "remote alex alex.png slim", "tick",
                "remote alex clear", "tick", "tab");

        assertEquals(1, count(out, ALEX));
        assertInOrder(out, "> tab", "alex: texture rimskin:remote_skin/", " 64x64, model SLIM", "Remote skin cleared",
                "> tab", "alex: texture minecraft:textures/entity/player/wide/steve.png, model WIDE");
    }

    @Test
    void legacySkinsAreWidenedBeforeTheyBecomeTextures() {
        GameSession game = new GameSession("legacy");
        // Both skins are 64x32, and each is expected as a 64x64 texture, local and remote alike.
        game.skin("old.png", 64, 32, 85);
        png(game.folder.resolve("alex.png"), 64, 32, 86);

        String out = game.play("/rimskin", "tick", "join", "remote alex alex.png", "tick", "tab");

        assertTrue(Pattern.compile("Player: texture rimskin:dynamic_skin/\\S+ 64x64,").matcher(out).find(), out);
        assertTrue(Pattern.compile("alex: texture rimskin:remote_skin/\\S+ 64x64,").matcher(out).find(), out);
    }

    @Test
    void legacySkinsGetTheirLeftLimbsFromTheRightOnesMirrored() throws IOException {
        // Starts the mod in this JVM and supplies a client whose texture manager is asked for the
        // textures the overrides use.
        Minecraft client = ModHarness.client();
        Path file = png(Path.of("legacy/old.png"), 64, 32, 92);
        BufferedImage old = ImageIO.read(file.toFile());
        UUID alex = GameProfile.offline("alex").id();
        // The local selection and the remote cache get the same 64x32 file, so one pair of pixel
        // checks covers both override paths.
        SelectedSkin.set(new Skin("old", file, SkinModel.CLASSIC, 64, 32, "legacy"));
        RemoteSkinCache.put(new SkinSyncPayload(alex, "legacy", "CLASSIC", Files.readAllBytes(file)));

        for (PlayerSkin skin : List.of(LocalSkinTexture.getOverride(DefaultPlayerSkin.getDefaultSkin()),
                RemoteSkinCache.getOverride(alex, DefaultPlayerSkin.getDefaultSkin()))) {
            DynamicTexture texture = (DynamicTexture) client.getTextureManager().getTexture(skin.body().id());
            // The left arm's front is the right arm's, flipped; the left leg's outer side is the right leg's.
            assertEquals(old.getRGB(44, 20), texture.getPixels().getPixel(39, 52));
            assertEquals(old.getRGB(0, 20), texture.getPixels().getPixel(27, 52));
        }
    }

    @Test
    void syncOffSendsOneClearAndSyncOnSendsTheSkinAgain() {
        GameSession game = new GameSession("toggle");
        game.skin("a.png", 64, 64, 87);
        png(game.folder.resolve("bob.png"), 64, 64, 88);
        // The 26-byte packet bob's client gets when Player turns sync off.
        String clear = "[bob's client] received rimskin:skin_sync for Player (26 bytes)";

        try (GameSession session = game.start(Map.of())) {
            // tick 5 gives the clear time to arrive before it is counted.
            session.send("/rimskin", "tick", "join", "remote bob bob.png", "tick", "/rimskin", "tick", "click 511 42", "tick 5");
            assertEquals(1, count(session.output(), clear));
            session.send("click 511 42", "tick");
        }

        assertEquals(1, count(game.output(), clear));
        // The count above stays at one, so the packet received after sync is turned back on is not
        // another clear.
        assertInOrder(game.output(), clear, "> click 511 42", "[bob's client] received rimskin:skin_sync for Player (");
    }

    @Test
    void aSkinOverMaxUploadBytesIsNotSent() throws IOException {
        GameSession game = new GameSession("upload");
        game.skin("a.png", 64, 64, 89);
        // game.skin already created config/rimskin, so this file can be written before start. The
        // limit of 100 bytes is one the 64x64 skin exceeds.
        Files.writeString(game.folder.resolve("config/rimskin/client_sync.json"), "{\"skinSyncEnabled\": true, \"maxUploadBytes\": 100}");

        String out = game.play("/rimskin", "tick", "join", "tick", "tick");

        assertTrue(out.contains("Selected RimSkin file is too large to sync: "), out);
        assertFalse(out.contains(SENT), out);
    }

    @Test
    void leavingReleasesRemoteSkinsAndJoiningAgainSends() {
        GameSession game = new GameSession("rejoin");
        game.skin("a.png", 64, 64, 90);
        png(game.folder.resolve("alex.png"), 64, 64, 91);

        String out = game.play("/rimskin", "tick", "join", "remote alex alex.png", "tick", "leave", "tick", "join", "tick", "tick");

        // Each of the two joins adds one received line for alex's skin and one send of the
        // selected skin.
        assertEquals(2, count(out, ALEX), out);
        assertEquals(2, count(out, SENT), out);
    }
}
