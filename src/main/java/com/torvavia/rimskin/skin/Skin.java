/*
 * Immutable description of one skin file: its name, path, model, pixel size and content hash, all
 * fixed at construction.
 */
package com.torvavia.rimskin.skin;

import java.nio.file.Path;

public class Skin {

    private final String name;

    private final Path file;

    private final SkinModel model;

    private final int width;

    private final int height;

    private final String hash;

    /**
     * Arguments are stored as given with no checks, so nulls or non-positive sizes pass through;
     * SkinScanner fills them for scanned files.
     */
    public Skin(
            String name,
            Path file,
            SkinModel model,
            int width,
            int height,
            String hash
    ) {
        this.name = name;

        this.file = file;

        this.model = model;

        this.width = width;

        this.height = height;

        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public Path getFile() {
        return file;
    }

    public SkinModel getModel() {
        return model;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getHash() {
        return hash;
    }
}
