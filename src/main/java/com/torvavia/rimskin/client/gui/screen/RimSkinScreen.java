/*
 * Shows a centered skin library window with a scrollable skin list on the left, a live player
 * preview on the right, and toolbar buttons above and below. init() reloads the skin manager and
 * view model, clears the search, and lays out every button from the window geometry helpers, so
 * any handler that changes a button label re-runs init() to rebuild them. Each render frame first
 * checks the database size, reloading the view model when it has changed, then draws the window,
 * list and preview panel before the widgets. Imports come either from a file picker on a
 * background thread or from dropped files, and both go through importPaths(), which validates the
 * files and submits one job to the shared import queue.
 */
package com.torvavia.rimskin.client.gui.screen;

import com.torvavia.rimskin.client.config.ClientGuiSettings;
import com.torvavia.rimskin.client.config.ClientSyncSettings;
import com.torvavia.rimskin.client.gui.navigation.ScreenNavigator;
import com.torvavia.rimskin.client.gui.theme.RimSkinTheme;
import com.torvavia.rimskin.client.gui.widget.PreviewPanel;
import com.torvavia.rimskin.client.gui.widget.SkinListWidget;
import com.torvavia.rimskin.client.ingame.LocalSkinTexture;
import com.torvavia.rimskin.client.library.DuplicateCleaner;
import com.torvavia.rimskin.client.notification.ClientNotifier;
import com.torvavia.rimskin.client.viewmodel.SelectedModel;
import com.torvavia.rimskin.client.viewmodel.SkinViewModel;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.database.SkinDatabase;
import com.torvavia.rimskin.importer.DuplicatePolicy;
import com.torvavia.rimskin.importer.FileCollector;
import com.torvavia.rimskin.importer.queue.ImportJob;
import com.torvavia.rimskin.importer.queue.ImportTask;
import com.torvavia.rimskin.manager.SkinManager;
import com.torvavia.rimskin.service.ServiceRegistry;
import com.torvavia.rimskin.skin.SkinModel;
import com.torvavia.rimskin.skin.SkinScanner;

import java.awt.Desktop;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlayerSkinWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class RimSkinScreen extends Screen {
    private static final int MAX_WINDOW_WIDTH = 960;
    private static final int MAX_WINDOW_HEIGHT = 540;

    /**
     * Minus one means no count has been recorded yet; init() overwrites it before the first frame,
     * and the refresh, clean and sync paths keep it equal to the database size so that
     * syncSkinViewModel() does not reload a second time.
     */
    private int lastKnownSkinCount = -1;
    private String statusText = "Ready.";
    /**
     * Written by createImportJob() and read by importPaths(); it holds only the most recent
     * rejection reason from one import attempt.
     */
    private String lastImportProblem = "";

    public RimSkinScreen() {
        super(Component.literal("RimSkin"));
    }

    @Override
    protected void init() {
        SkinManager.reload();
        SkinViewModel.reload();
        SkinViewModel.clearSearch();

        // Records the size right after reloading, so the first rendered frame does not trigger
        // another reload through syncSkinViewModel().
        lastKnownSkinCount = SkinDatabase.size();
        clearWidgets();

        int topY = toolbarY();
        int gap = 6;
        int totalTopWidth = topButtonRowWidth(gap);
        // Centres the top row in the window; with gap 6 the row is 438 wide, so a 960-wide window
        // at x=20 starts the first button at 20 + (960 - 438) / 2 = 281.
        int buttonX = windowX() + (windowWidth() - totalTopWidth) / 2;

        addRenderableWidget(Button.builder(Component.literal("All"), button -> {
                    SkinViewModel.showAll();
                    statusText = "Showing all skins.";
                })
                .bounds(buttonX, topY, 42, 20)
                .build());
        buttonX += 42 + gap;

        addRenderableWidget(Button.builder(Component.literal("Fav"), button -> {
                    SkinViewModel.toggleFavoritesOnly();
                    statusText = SkinViewModel.isFavoritesOnly()
                            ? "Showing favorites."
                            : "Favorites filter off.";
                })
                .bounds(buttonX, topY, 44, 20)
                .build());
        buttonX += 44 + gap;

        addRenderableWidget(Button.builder(Component.literal("Folder"), button -> {
                    SkinViewModel.cycleCollection();
                    statusText = "Folder: " + SkinViewModel.getCollection();
                })
                .bounds(buttonX, topY, 60, 20)
                .build());
        buttonX += 60 + gap;

        addRenderableWidget(Button.builder(Component.literal("Clean Dupes"), button -> {
                    int moved = DuplicateCleaner.moveDuplicateSkins();
                    SkinManager.reload();
                    SkinViewModel.reload();
                    lastKnownSkinCount = SkinDatabase.size();
                    statusText = "Moved " + moved + " duplicate skin(s).";
                    ClientNotifier.show(statusText);
                })
                .bounds(buttonX, topY, 94, 20)
                .build());
        buttonX += 94 + gap;

        // The label is read from the setting only when the button is built, so the handler below
        // rebuilds every widget with init() to show the new label; this also reloads the skins and
        // clears the search.
        addRenderableWidget(Button.builder(Component.literal(ClientSyncSettings.buttonLabel()), button -> {
                    ClientSyncSettings.toggleSkinSync();
                    statusText = ClientSyncSettings.isSkinSyncEnabled()
                            ? "Skin sync enabled."
                            : "Skin sync disabled.";
                    clearWidgets();
                    init();
                })
                .bounds(buttonX, topY, 78, 20)
                .build());
        buttonX += 78 + gap;

        // Like the sync button, the colour label is fixed at build time, so cycling the colour
        // re-runs init() to relabel the button.
        addRenderableWidget(Button.builder(Component.literal(ClientGuiSettings.colorButtonLabel()), button -> {
                    ClientGuiSettings.cycleColor();
                    statusText = "GUI color changed.";
                    clearWidgets();
                    init();
                })
                .bounds(buttonX, topY, 90, 20)
                .build());

        int bottomY = buttonY();
        buttonX = windowX() + 14;

        addRenderableWidget(Button.builder(Component.literal("Import Skin"), button -> openFilePicker())
                .bounds(buttonX, bottomY, 102, 20)
                .build());
        buttonX += 102 + gap;

        addRenderableWidget(Button.builder(Component.literal("Refresh"), button -> {
                    SkinManager.reload();
                    SkinViewModel.reload();
                    lastKnownSkinCount = SkinDatabase.size();
                    statusText = "Refreshed.";
                })
                .bounds(buttonX, bottomY, 66, 20)
                .build());
        buttonX += 66 + gap;

        addRenderableWidget(Button.builder(Component.literal(ClientGuiSettings.opacityButtonLabel()), button -> {
                    ClientGuiSettings.cycleOpacity();
                    statusText = "GUI opacity changed.";
                    clearWidgets();
                    init();
                })
                .bounds(buttonX, bottomY, 112, 20)
                .build());
        buttonX += 112 + gap;

        addRenderableWidget(Button.builder(Component.literal("Close"), button -> ScreenNavigator.close())
                .bounds(buttonX, bottomY, 64, 20)
                .build());

        // The preview takes a supplier rather than a texture, so it shows whichever skin is
        // selected at the moment it draws, without being rebuilt when the selection changes.
        PlayerSkinWidget skinWidget = new PlayerSkinWidget(
                previewSkinWidth(),
                previewSkinHeight(),
                Minecraft.getInstance().getEntityModels(),
                LocalSkinTexture::getSelectedOrDefaultSkin
        );
        skinWidget.setX(previewSkinX());
        skinWidget.setY(previewSkinY());
        addRenderableWidget(skinWidget);

        // The model buttons sit near the left edge of the preview panel, which previewSkinX()
        // keeps clear by pushing the player model at least 112 pixels into the stage.
        int modelX = previewX() + 18;
        int modelY = previewY() + 26;

        addRenderableWidget(Button.builder(Component.literal("Classic"), button -> {
                    SelectedModel.set(SkinModel.CLASSIC);
                    statusText = "Classic model.";
                })
                .bounds(modelX, modelY, 86, 18)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Slim"), button -> {
                    SelectedModel.set(SkinModel.SLIM);
                    statusText = "Slim model.";
                })
                .bounds(modelX, modelY + 24, 86, 18)
                .build());
    }

    /**
     * Leaves a 14-pixel margin on each side and caps the width at 960; on a 1000x600 screen the
     * window is 960x540, placed at (20, 30).
     */
    private int windowWidth() {
        return Math.min(this.width - 28, MAX_WINDOW_WIDTH);
    }

    private int windowHeight() {
        return Math.min(this.height - 28, MAX_WINDOW_HEIGHT);
    }

    private int windowX() {
        return (this.width - windowWidth()) / 2;
    }

    private int windowY() {
        return (this.height - windowHeight()) / 2;
    }

    /**
     * Must match the widths and gap used for the top row in init(): 408 for the six buttons plus
     * five gaps, 438 in total when the gap is 6.
     */
    private int topButtonRowWidth(int gap) {
        return 42 + 44 + 60 + 94 + 78 + 90 + (5 * gap);
    }

    private int toolbarY() {
        return windowY() + 18;
    }

    private int panelY() {
        return windowY() + 62;
    }

    private int buttonY() {
        // The bottom button row sits 34 pixels above the window's lower edge; for a window at y=30
        // with height 540 that is y=536.
        return windowY() + windowHeight() - 34;
    }

    private int panelHeight() {
        // Fills the space between the header area and the bottom buttons with a 16-pixel margin;
        // with the numbers above, 536 - 92 - 16 = 428.
        return buttonY() - panelY() - 16;
    }

    private int previewWidth() {
        // Takes 45% of the window width, clamped to the range 340 to 430; a 960-wide window gives
        // 432, which is clamped to 430.
        return Math.max(340, Math.min(430, windowWidth() * 45 / 100));
    }

    private int previewX() {
        return windowX() + windowWidth() - previewWidth() - 18;
    }

    private int previewY() {
        return panelY();
    }

    private int previewHeight() {
        return panelHeight();
    }

    private int listX() {
        return windowX() + 14;
    }

    private int listWidth() {
        // The list takes whatever width is left of the preview with an 18-pixel gap; with the
        // window at x=20 and width 960 the preview starts at 532, the list at 34, and the list is
        // 480 wide.
        return previewX() - listX() - 18;
    }

    private int previewSkinX() {
        int stageX = PreviewPanel.stageX(previewX());
        int stageWidth = PreviewPanel.stageWidth(previewWidth());
        // Puts the model at least 112 pixels, or one third of the stage width if that is larger,
        // to the right of the stage's left edge.
        return stageX + Math.max(112, stageWidth / 3);
    }

    private int previewSkinY() {
        return PreviewPanel.stageY(previewY()) + 2;
    }

    private int previewSkinWidth() {
        int stageRight = PreviewPanel.stageX(previewX()) + PreviewPanel.stageWidth(previewWidth());
        // Fills the stage up to 8 pixels before its right edge, but never drops below 130 wide,
        // even on a narrow window.
        return Math.max(130, stageRight - previewSkinX() - 8);
    }

    private int previewSkinHeight() {
        return Math.max(120, PreviewPanel.stageHeight(previewHeight()) - 4);
    }

    /**
     * Called at the start of every frame; only a change in the database count triggers a
     * view-model reload, which picks up changes made outside this screen's own handlers.
     */
    private void syncSkinViewModel() {
        int currentSkinCount = SkinDatabase.size();

        if (currentSkinCount != lastKnownSkinCount) {
            SkinViewModel.reload();
            lastKnownSkinCount = currentSkinCount;
            statusText = "Loaded.";
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, this.width, this.height,
                RimSkinTheme.backdropTop(),
                RimSkinTheme.backdropBottom());
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        syncSkinViewModel();
        // The window is drawn before the list, the preview panel and the widgets, so all of them
        // appear on top of it.
        drawWindow(graphics);

        SkinListWidget.render(
                graphics,
                this.font,
                listX(),
                panelY(),
                listWidth(),
                panelHeight()
        );

        PreviewPanel.render(
                graphics,
                this.font,
                previewX(),
                previewY(),
                previewWidth(),
                previewHeight()
        );

        // Called last so the buttons and the player preview are drawn over the panels.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawWindow(GuiGraphicsExtractor graphics) {
        int x = windowX();
        int y = windowY();
        int width = windowWidth();
        int height = windowHeight();

        // Layers are painted back to front: a shadow offset by (4, 5), the gradient body, a
        // 48-pixel header band, a 3-pixel accent strip along the top, and finally the border.
        graphics.fill(x + 4, y + 5, x + width + 4, y + height + 5, RimSkinTheme.shadow());
        graphics.fillGradient(x, y, x + width, y + height, RimSkinTheme.windowTop(), RimSkinTheme.windowBottom());
        graphics.fill(x + 1, y + 1, x + width - 1, y + 48, RimSkinTheme.header());
        graphics.fill(x, y, x + width, y + 3, RimSkinTheme.accent());
        drawBorder(graphics, x, y, width, height, RimSkinTheme.border());
    }

    private void drawBorder(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int width,
            int height,
            int color
    ) {
        graphics.fill(x, y, x + width, y + 1, color);
        // The bottom and right edges are drawn at y + height and x + width, which is one pixel
        // outside the filled area, so the frame encloses the body.
        graphics.fill(x, y + height, x + width, y + height + 1, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width, y, x + width + 1, y + height, color);
    }

    private void openFilePicker() {
        statusText = "Opening file picker...";

        // The native dialog blocks until the user answers, so it runs on a separate thread; every
        // result is handed back through Minecraft.execute so that the status text and the import
        // run on the client thread.
        Thread pickerThread = new Thread(() -> {
            try {
                Path skinsFolder = DirectoryManager.SKINS.toAbsolutePath();

                Files.createDirectories(skinsFolder);

                String selectedFile;

                // The filter strings live on the LWJGL memory stack and are released when this
                // block ends; the dialog has already returned its choice as a Java string by then.
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    PointerBuffer filterPatterns = stack.mallocPointer(1);
                    filterPatterns.put(stack.UTF8("*.png"));
                    // Flipping sets the limit to the one pointer that was put, so the dialog
                    // receives exactly one filter pattern.
                    filterPatterns.flip();

                    selectedFile = TinyFileDialogs.tinyfd_openFileDialog(
                            "Select RimSkin PNG files",
                            skinsFolder.toString(),
                            filterPatterns,
                            "PNG skin files",
                            true
                    );
                }

                if (selectedFile == null || selectedFile.isBlank()) {
                    Minecraft.getInstance().execute(() -> statusText = "No PNG selected.");
                    return;
                }

                List<Path> paths = new ArrayList<>();

                // Multiple selections come back joined with '|'
                Arrays.stream(selectedFile.split("\\|"))
                        .filter(value -> value != null && !value.isBlank())
                        .map(Path::of)
                        .forEach(paths::add);

                if (paths.isEmpty()) {
                    Minecraft.getInstance().execute(() -> statusText = "No PNG selected.");
                    return;
                }

                Minecraft.getInstance().execute(() -> importPaths(paths));

            } catch (Throwable ignored) {
                Minecraft.getInstance().execute(() -> {
                    statusText = "File picker failed. Opening skins folder.";
                    openSkinsFolder();
                });
            }
        });

        // As a daemon thread, a picker that is still open does not stop the JVM from exiting.
        pickerThread.setDaemon(true);
        pickerThread.setName("RimSkin TinyFD File Picker");
        pickerThread.start();
    }

    /**
     * Creates the folder first so that the desktop open call has something to show; if the desktop
     * cannot be used or the call fails, the status text tells the user where to put the files
     * instead.
     */
    private void openSkinsFolder() {
        try {
            Path skinsFolder = DirectoryManager.SKINS;

            Files.createDirectories(skinsFolder);

            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(skinsFolder.toFile());
                statusText = "Add PNGs, then Refresh.";
            } else {
                statusText = "Add PNGs to config/rimskin/skins.";
            }
        } catch (Exception ignored) {
            statusText = "Add PNGs to config/rimskin/skins.";
        }
    }

    /**
     * Shared by the file picker and by dropped files; if at least one file is accepted the job is
     * submitted, and any rejection reasons for the other files are not shown.
     */
    private void importPaths(List<Path> paths) {
        ImportJob job = createImportJob(paths);

        if (!job.isEmpty()) {
            ServiceRegistry.getImportQueue().submit(job);
            statusText = "Importing " + job.size() + " file(s)...";
            ClientNotifier.show(statusText);
            return;
        }

        statusText = lastImportProblem.isBlank()
                ? "No valid PNG selected."
                : lastImportProblem;
        ClientNotifier.show(statusText);
    }

    /**
     * Builds the job and records the last rejection reason; each file that passes becomes a task
     * with the RENAME duplicate policy.
     */
    private ImportJob createImportJob(List<Path> paths) {
        ImportJob job = new ImportJob();
        lastImportProblem = "";

        for (Path path : paths) {
            if (Files.isDirectory(path)) {
                // Files found inside a folder are added without the extension and scan checks that
                // loose files go through below.
                FileCollector.collectPngFiles(path)
                        .forEach(file -> job.addTask(new ImportTask(file, DuplicatePolicy.RENAME)));

                // This looks at the whole job so far, so a folder without PNGs only records a
                // problem when no earlier path has added a task.
                if (job.isEmpty()) {
                    lastImportProblem = "Folder has no PNG skins.";
                }

                continue;
            }

            if (!isPng(path)) {
                lastImportProblem = "Invalid file: only PNG skins.";
                continue;
            }

            // A null scan result rejects the file; the message describes the accepted skin sizes,
            // 64x64 or 64x32.
            if (SkinScanner.scan(path) == null) {
                lastImportProblem = "Invalid PNG skin: use 64x64 or 64x32.";
                continue;
            }

            job.addTask(new ImportTask(path, DuplicatePolicy.RENAME));
        }

        return job;
    }

    @Override
    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount
    ) {
        // A positive vertical amount means the wheel moved up, which selects the previous skin;
        // scrolling is used up here wherever the pointer is.
        if (verticalAmount > 0.0D) {
            SkinListWidget.scrollUp();
            statusText = "Previous skin.";
            return true;
        }

        if (verticalAmount < 0.0D) {
            SkinListWidget.scrollDown();
            statusText = "Next skin.";
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // If no key code can be read, -1 matches neither arrow key and the event is passed to the
        // default handling.
        int keyCode = readKeyCode(event);

        if (keyCode == GLFW.GLFW_KEY_UP) {
            SkinListWidget.scrollUp();
            statusText = "Previous skin.";
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            SkinListWidget.scrollDown();
            statusText = "Next skin.";
            return true;
        }

        return super.keyPressed(event);
    }

    // Tries several possible accessor names reflectively; -1 if none yields an Integer
    private int readKeyCode(KeyEvent event) {
        // The accessors are tried in this order, and the first one that exists and returns an
        // Integer wins.
        String[] methodNames = {"key", "keyCode", "getKey", "getKeyCode"};

        for (String methodName : methodNames) {
            try {
                Object value = event.getClass()
                        .getMethod(methodName)
                        .invoke(event);

                if (value instanceof Integer keyCode) {
                    return keyCode;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        return -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The buttons and the preview widget get the click first, so the list only sees clicks
        // that no widget took.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }

        // A right click toggles a favourite and a left click goes to the list's normal click
        // handling; any other button is not handled.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return SkinListWidget.toggleFavoriteClick(
                    event.x(),
                    event.y(),
                    listX(),
                    panelY(),
                    listWidth(),
                    panelHeight()
            );
        }

        if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }

        return SkinListWidget.click(
                event.x(),
                event.y(),
                listX(),
                panelY(),
                listWidth(),
                panelHeight()
        );
    }

    public void onFilesDrop(List<Path> paths) {
        importPaths(paths);
    }

    /**
     * Checks only the file name's extension, ignoring case, so "SKIN.PNG" passes; the file
     * contents are checked separately by SkinScanner.
     */
    private static boolean isPng(Path path) {
        String fileName = path.getFileName().toString().toLowerCase();
        return fileName.endsWith(".png");
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }
}
