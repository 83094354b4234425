/*
 * Checks that the player's chosen skin replaces the default one wherever the game draws it: on the
 * title screen preview, in the tab list, on first-person hands, and in the skin record, where the
 * cape is kept. Three tests register skins with game.skin and then run a scripted GameSession.
 * play runs a list of commands and returns one text transcript, which each test searches with
 * contains or a regular expression. The cape test skips the session and calls
 * LocalSkinTexture.getOverride directly, after ModHarness.client() and SelectedSkin.set.
 */
package com.torvavia.rimskin.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvavia.rimskin.GameSession;
import com.torvavia.rimskin.ModHarness;
import com.torvavia.rimskin.client.ingame.LocalSkinTexture;
import com.torvavia.rimskin.client.viewmodel.SelectedSkin;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinModel;

import java.nio.file.Path;
import java.util.regex.Pattern;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.junit.jupiter.api.Test;

class MixinJobsTest {
    /**
     * The default wide skin's texture id, expected wherever no chosen or built skin is shown yet.
     */
    private static final String STEVE = "minecraft:textures/entity/player/wide/steve.png";

    @Test
    void titleScreenShowsThePlayerThePreviewAndTheRimSkinButton() {
        // The click at 790,315 lies right of and below the corner 758,306 that the first screen
        // dump gives for the RimSkin button, and the last dump must name the screen that click
        // opened.
        String out = new GameSession("title").play("tick", "screen", "click 790 315", "tick", "screen");

        assertTrue(out.contains("Player @777,196"), out);
        assertTrue(out.contains("PlayerSkinWidget \"skin " + STEVE + " WIDE\""), out);
        assertTrue(out.contains("Button \"RimSkin\" at 758,306"), out);
        assertTrue(out.contains("Screen: RimSkinScreen"), out);
    }

    @Test
    void tabListShowsTheSelectedAndTheSyncedSkinsOrElseTheVanillaOne() {
        GameSession game = new GameSession("tab");
        game.skin("blue.png", 64, 64, 1);
        String alex = game.skin("../alex.png", 64, 64, 2).toString();

        // After joining, the tab list is dumped, /rimskin opens the picker, and the click at
        // 500,130 is expected by the later assertion to pick a slim skin. Key 256, which is Escape
        // in GLFW, follows before the second dump; a remote player alex is then announced with the
        // second skin's path as slim.
        String out = game.play("join", "tab", "/rimskin", "tick", "click 500 130", "key 256", "tab",
                "remote alex " + alex + " slim", "tick", "tab");

        // Each command is echoed as '> ' plus its text, so this matches the line right after a tab
        // command, which must still show the vanilla wide skin.
        assertTrue(out.contains("> tab\nPlayer: texture " + STEVE + ", model WIDE"), out);
        // A locally built skin gets an id under rimskin:dynamic_skin ending in _slim_ and a
        // number, and keeps the file's 64x64 size.
        assertTrue(Pattern.compile("Player: texture rimskin:dynamic_skin/\\w+_slim_\\d+ 64x64, model SLIM").matcher(out).find(), out);
        // A remote skin's id sits under rimskin:remote_skin and ends in _slim with no number after
        // it.
        assertTrue(Pattern.compile("alex: texture rimskin:remote_skin/\\w+_slim 64x64, model SLIM").matcher(out).find(), out);
    }

    @Test
    void theSelectedSkinKeepsTheCapeAndElytraOfTheVanillaSkinItReplaces() {
        ModHarness.client();
        Path file = ModHarness.png(Path.of("caped/blue.png"), 64, 64, 1);
        SelectedSkin.set(new Skin("blue", file, SkinModel.CLASSIC, 64, 64, "caped"));
        PlayerSkin steve = DefaultPlayerSkin.getDefaultSkin();
        Identifier capeId = Identifier.fromNamespaceAndPath("minecraft", "cape");
        ClientAsset.Texture cape = new ClientAsset.ResourceTexture(capeId, capeId);
        // A vanilla record with steve's body texture but the same test texture as both cape and
        // elytra.
        PlayerSkin caped = PlayerSkin.insecure(steve.body(), cape, cape, PlayerModelType.WIDE);

        // A vanilla skin without a cape gives an override without one, so the override adds no
        // cape of its own.
        assertNull(LocalSkinTexture.getOverride(steve).cape());
        PlayerSkin shown = LocalSkinTexture.getOverride(caped);

        assertEquals(cape, shown.cape());
        assertEquals(cape, shown.elytra());
    }

    @Test
    void handsUseTheSelectedSkinOnceItIsBuilt() {
        GameSession game = new GameSession("hand");
        game.skin("blue.png", 64, 64, 1);

        String out = game.play("hand", "/rimskin", "tick", "hand");

        assertTrue(out.contains("Right hand: " + STEVE + ", left hand: " + STEVE), out);
        // The backreference \1 requires both hands to show the same dynamic_skin id.
        assertTrue(Pattern.compile("Right hand: (rimskin:dynamic_skin/\\w+), left hand: \\1").matcher(out).find(), out);
    }
}
