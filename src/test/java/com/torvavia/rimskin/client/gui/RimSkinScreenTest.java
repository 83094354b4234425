/*
 * End-to-end tests of the RimSkin screen. Each test gets its own game folder from GameSession and
 * writes skin PNGs into config/rimskin/skins. It then plays a script of commands, clicks, key
 * presses and screenshots in a separate game process. Afterwards it checks the printed lines in
 * order, pixels of saved screenshots and the JSON files the mod wrote. play starts the game, runs
 * the script and quits, so two play calls mean a restart in between. start with send keeps one
 * process open when files must change or time must pass mid-session. One test instead draws the
 * body preview directly in this JVM.
 */
package com.torvavia.rimskin.client.gui;

import static com.torvavia.rimskin.GameSession.assertInOrder;
import static com.torvavia.rimskin.ModHarness.png;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvavia.rimskin.GameSession;
import com.torvavia.rimskin.client.gui.renderer.SkinPixelRenderer;
import com.torvavia.rimskin.client.viewmodel.PreviewDirection;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinModel;
import com.torvavia.rimskin.util.HashUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;

/**
 * The RimSkin screen played in the stand-in game. The 854x480 window puts the buttons at: All
 * 229,42; Fav 278,42; Folder 336,42; Clean Dupes 419,42; Sync 511,42; Color 601,42; Import Skin
 * 79,442; Refresh 169,442; Opacity 264,442; Close 358,442; Classic 512,111; Slim 512,135. Card n of
 * the list is at 100,100+53n, six at a time.
 */
class RimSkinScreenTest {
    /**
     * Expected on the scroll bar, on the selected card's highlight and at 100,15 under the default
     * colour setting; one Color click turns the last one blue.
     */
    private static final int TEAL = 0xFF4FDECF;

    @Test
    void commandRightShiftAndCloseOpenAndCloseTheScreen() {
        // The first key 344 closes the screen that /rimskin opened and the second opens it again,
        // as the expected lines below show.
        String out = new GameSession("open").play("/rimskin", "tick", "screen", "key 344", "tick", "screen",
                "key 344", "tick", "screen", "click 358 442", "screen");

        assertInOrder(out, "> /rimskin", "Screen: RimSkinScreen", "> key 344", "No screen is open.",
                "> key 344", "Screen: RimSkinScreen", "> click 358 442", "No screen is open.");
    }

    @Test
    void listDrawsEachHeadInNameOrderWithAScrollBarOrSaysItIsEmpty() throws IOException {
        GameSession game = new GameSession("list");
        // With no skins yet the screen reports an empty list. This run is a separate game process
        // from the one below, which reuses the same folder.
        assertTrue(game.play("/rimskin", "tick", "screen").contains("No skins loaded @"));
        for (int seed = 0; seed < 7; seed++) {
            // Names run from g down to a for seeds 0 to 6, so name order reverses seed order: a
            // has seed 6 and g has seed 0.
            game.skin((char) ('g' - seed) + ".png", 64, 64, seed);
        }

        game.play("/rimskin", "tick", "shot list.png");

        BufferedImage frame = frame(game, "list.png");
        for (int row = 0; row < 6; row++) {
            int seed = 6 - row;
            // Each visible row should show the png pixel at 40,8 for that row's seed. Row 0 is a
            // with seed 6, so (47514 + 1240 + 136) & 0xFFFFFF = 0xBEFA, giving 0xFF00BEFA.
            assertEquals(0xFF000000 | (seed * 7919 + 40 * 31 + 8 * 17) & 0xFFFFFF, frame.getRGB(216, 102 + 53 * row), "row " + row);
        }
        // Seven skins do not fit in six cards, so the scroll bar is drawn at 427,95.
        assertEquals(TEAL, frame.getRGB(427, 95));
    }

    @Test
    void clickSelectsAndIsRestoredAtTheNextStartArrowsAndWheelMoveIt() throws IOException {
        GameSession game = new GameSession("select");
        for (int i = 0; i < 8; i++) {
            game.skin((char) ('a' + i) + ".png", 64, 64, 10 + i);
        }
        // The widget's texture id carries the file's SHA-256, so the test computes it from the
        // file it wrote.
        String hash = HashUtil.sha256(game.folder.resolve("config/rimskin/skins/b.png"));

        // Card 1 at 100,153 is the second skin in name order, which is b.
        String out = game.play("/rimskin", "tick", "click 100 153", "tick", "screen", "shot selected.png");

        assertInOrder(out, "> screen", "PlayerSkinWidget \"skin rimskin:dynamic_skin/" + hash, "b @472,375", "Classic  |  64x64 @472,389");
        assertEquals(TEAL, frame(game, "selected.png").getRGB(41, 165));
        assertTrue(Files.readString(game.folder.resolve("config/rimskin/selected_skin.json")).contains("\"name\": \"b\""));

        // This second run must restore b from selected_skin.json. One key 264 moves to c, and a
        // wheel scroll of 1 moves back to b. Seven more key 264 presses would pass the eighth
        // skin, yet the selection ends on h, so it stops at the end instead of wrapping to a.
        out = game.play("/rimskin", "tick", "screen", "key 264", "tick", "screen", "scroll 100 100 1", "tick", "screen",
                "key 264", "key 264", "key 264", "key 264", "key 264", "key 264", "key 264", "tick", "screen", "shot keys.png");

        assertInOrder(out, "> screen", "b @472", "> screen", "c @472", "> screen", "b @472", "> screen", "h @472");
        // h's highlight is expected lower in the list, at 41,370, once the list has scrolled.
        assertEquals(TEAL, frame(game, "keys.png").getRGB(41, 370));
    }

    @Test
    void rightClickFavouritesFavShowsOnlyThemAndAllShowsEverything() throws IOException {
        GameSession game = new GameSession("favourites");
        for (int i = 0; i < 3; i++) {
            game.skin((char) ('a' + i) + ".png", 64, 64, 20 + i);
        }

        // click 100 153 1 right-clicks card 1, b, to add it to the favourites. Fav then lists only
        // b, so key 264 stays on b. After All, the same key reaches c.
        String out = game.play("/rimskin", "tick", "click 100 153 1", "click 278 42", "tick", "screen",
                "key 264", "tick", "screen", "click 229 42", "key 264", "tick", "screen");

        assertInOrder(out, "Added favorite", "> screen", "b @472", "> key 264", "> screen", "b @472", "> click 229 42", "> screen", "c @472");
        String favourites = Files.readString(game.folder.resolve("config/rimskin/favorites.json"));
        // The favourites file is expected to hold b's content hash.
        assertTrue(favourites.contains(HashUtil.sha256(game.folder.resolve("config/rimskin/skins/b.png"))), favourites);
    }

    @Test
    void folderCyclesTheCollections() {
        GameSession game = new GameSession("folder");
        game.skin("Animals/wolf.png", 64, 64, 30);
        game.skin("a.png", 64, 64, 31);

        // Folder is clicked three times. The expected selections after each screen command are a,
        // wolf, a and a, so only the first click shows the Animals subfolder's skin.
        String out = game.play("/rimskin", "tick", "screen", "click 336 42", "tick", "screen",
                "click 336 42", "tick", "screen", "click 336 42", "tick", "screen");

        assertInOrder(out, "> screen", "a @472", "> screen", "wolf @472", "> screen", "a @472", "> screen", "a @472");
    }

    @Test
    void cleanDupesMovesCopiesAndSaysHowMany() throws IOException {
        GameSession game = new GameSession("dupes");
        Path original = game.skin("a.png", 64, 64, 40);
        // Two byte copies of a.png, one in a subfolder, so duplicates must be found across
        // folders; b.png has different content.
        Files.copy(original, original.resolveSibling("a copy.png"));
        Files.createDirectories(original.resolveSibling("sub"));
        Files.copy(original, original.resolveSibling("sub/a again.png"));
        game.skin("b.png", 64, 64, 41);

        String out = game.play("/rimskin", "tick", "click 419 42", "tick");

        // Three identical files give a count of two moved, and b.png must stay where it was.
        assertTrue(out.contains("[RimSkin Notice] Moved 2 duplicate skin(s)."), out);
        try (var moved = Files.list(game.folder.resolve("config/rimskin/duplicates"))) {
            assertEquals(2, moved.count());
        }
        assertTrue(Files.exists(game.folder.resolve("config/rimskin/skins/b.png")));
    }

    @Test
    void importSkinQueuesWhatThePickerReturns() throws IOException {
        GameSession game = new GameSession("picker");
        Path picked = game.folder.resolve("picked.png");
        png(picked, 64, 64, 50);
        Path bin = Files.createDirectories(game.folder.resolve("bin"));
        // A shell script named zenity comes first on PATH and answers the mod's file picker. It
        // appends its arguments to bin/asked, prints a version for --version, and otherwise prints
        // the picked path with no trailing newline.
        Path zenity = Files.writeString(bin.resolve("zenity"), "#!/bin/sh\necho \"$@\" >> " + bin.resolve("asked")
                + "\ncase \"$1\" in --version) echo 3.44.0;; *) printf '%s' '" + picked + "';; esac\n");
        zenity.toFile().setExecutable(true);

        // The game gets DISPLAY and the extended PATH on top of the inherited environment.
        try (GameSession session = game.start(Map.of("DISPLAY", ":99", "PATH", bin + ":" + System.getenv("PATH")))) {
            session.send("/rimskin", "tick", "click 79 442");
            // The import runs on the worker thread, so the session ticks until the summary appears
            // instead of sending a fixed script.
            session.tickUntil("Import Summary");
        }

        assertTrue(game.output().contains("[RimSkin Notice] Importing 1 file(s)..."), game.output());
        assertTrue(Files.readString(bin.resolve("asked")).contains("--file-selection"));
        assertTrue(Files.exists(game.folder.resolve("config/rimskin/skins/picked.png")));
    }

    @Test
    void droppedFilesAreCheckedAndImported() throws IOException {
        GameSession game = new GameSession("drop");
        game.skin("a.png", 64, 64, 60);
        png(game.folder.resolve("drops/b.png"), 64, 64, 61);
        png(game.folder.resolve("drops/small.png"), 32, 32, 62);
        png(game.folder.resolve("drops/folder/c.png"), 64, 32, 63);
        Files.writeString(game.folder.resolve("drops/notes.txt"), "not a skin");

        try (GameSession session = game.start(Map.of())) {
            // notes.txt is refused as not a PNG and small.png for its size. The last drop names
            // b.png and a folder whose c.png is found, so two files are imported.
            session.send("/rimskin", "tick", "drop drops/notes.txt", "drop drops/small.png", "drop drops/b.png drops/folder");
            // a.png plus the imported b and c make three skins once the reload finishes.
            session.tickUntil("Loaded 3 skins.");
            // Starting from a, two key 264 presses should select b and then c.
            session.send("wait 500", "tick", "key 264", "tick", "screen", "key 264", "tick", "screen");
        }

        assertInOrder(game.output(), "[RimSkin Notice] Invalid file: only PNG skins.",
                "[RimSkin Notice] Invalid PNG skin: use 64x64 or 64x32.", "[RimSkin Notice] Importing 2 file(s)...",
                "> screen", "b @472", "> screen", "c @472");
    }

    @Test
    void refreshFindsNewFilesAndClassicAndSlimSetTheModel() throws IOException {
        GameSession game = new GameSession("refresh");
        game.skin("a.png", 64, 64, 70);

        try (GameSession session = game.start(Map.of())) {
            session.send("/rimskin", "tick");
            // new.png is written while the game runs, so it must be picked up by Refresh. It sorts
            // after a, so one key 264 selects it.
            game.skin("sub/new.png", 64, 64, 71);
            // Slim is clicked, then the screen is closed, reopened and refreshed; the model must
            // survive, as the second model line and selected_skin.json show.
            session.send("click 169 442", "tick", "key 264", "tick", "screen", "click 512 135", "tick", "screen",
                    "click 358 442", "/rimskin", "tick", "click 169 442", "tick", "screen");
        }

        assertInOrder(game.output(), "> screen", "new @472", "> click 512 135", "PlayerSkinWidget \"skin rimskin:dynamic_skin/",
                "_slim_", " SLIM\"", "Slim  |  64x64 @472,389", "> /rimskin", "> click 169 442", "> screen",
                "new @472", "Slim  |  64x64 @472,389");
        assertTrue(Files.readString(game.folder.resolve("config/rimskin/selected_skin.json")).contains("\"model\": \"SLIM\""));
    }

    @Test
    void colorOpacityAndSyncCycleTheirLabelsColoursAndFiles() throws IOException {
        GameSession game = new GameSession("theme");

        // Color, Opacity and Sync are each clicked once between two screenshots, so the frames can
        // be compared pixel by pixel.
        String out = game.play("/rimskin", "tick", "shot before.png", "click 601 42", "click 264 442", "click 511 42",
                "tick", "screen", "shot after.png");

        assertInOrder(out, "> screen", "Sync Off", "Color: Blue", "Opacity: 75%");
        BufferedImage before = frame(game, "before.png");
        BufferedImage after = frame(game, "after.png");
        assertEquals(TEAL, before.getRGB(100, 15));
        // The colour at 100,15 changes from teal to blue, and the pixel at 20,300 must differ
        // between the frames.
        assertEquals(0xFF529EFF, after.getRGB(100, 15));
        assertNotEquals(before.getRGB(20, 300), after.getRGB(20, 300));
        String gui = Files.readString(game.folder.resolve("config/rimskin/client_gui.json"));
        // One Color click moves colorIndex to 1 and one Opacity click sets 75 percent.
        assertTrue(gui.contains("\"colorIndex\": 1") && gui.contains("\"transparencyPercent\": 75"), gui);
        assertTrue(Files.readString(game.folder.resolve("config/rimskin/client_sync.json")).contains("\"skinSyncEnabled\": false"));
    }

    @Test
    void bodyPreviewPutsTheRightLimbsOnTheViewersRightFromBehindAndTheArmOverTheBodyFromTheSide() throws IOException {
        Path file = png(Path.of("preview/body.png"), 64, 64, 72);
        BufferedImage skin = ImageIO.read(file.toFile());
        Skin body = new Skin("body", file, SkinModel.SLIM, 64, 64, null);
        // Each GuiGraphicsExtractor is a canvas of the given width and height whose image() is
        // read back. The back view of the slim model is 14 wide, and each side view is 8 wide.
        GuiGraphicsExtractor back = new GuiGraphicsExtractor(14, 32);
        GuiGraphicsExtractor right = new GuiGraphicsExtractor(8, 32);
        GuiGraphicsExtractor left = new GuiGraphicsExtractor(8, 32);

        SkinPixelRenderer.renderBody(back, body, 0, 0, 1, SkinModel.SLIM, PreviewDirection.BACK);
        SkinPixelRenderer.renderBody(right, body, 0, 0, 1, SkinModel.CLASSIC, PreviewDirection.RIGHT);
        SkinPixelRenderer.renderBody(left, body, 0, 0, 1, SkinModel.CLASSIC, PreviewDirection.LEFT);

        // Overlays: the slim right arm's back starts at column 51, the left leg's back at 12, row 52.
        assertEquals(skin.getRGB(51, 36), back.image().getRGB(11, 8));
        assertEquals(skin.getRGB(12, 52), back.image().getRGB(3, 20));
        // In the side views the arm face covers the body at 2,8. The right view expects texture
        // pixel 40,36 there and the left view 56,52.
        assertEquals(skin.getRGB(40, 36), right.image().getRGB(2, 8));
        assertEquals(skin.getRGB(56, 52), left.image().getRGB(2, 8));
    }

    /**
     * shot saves into the game's working directory, which is the session folder.
     */
    private static BufferedImage frame(GameSession game, String file) throws IOException {
        return ImageIO.read(game.folder.resolve(file).toFile());
    }
}
