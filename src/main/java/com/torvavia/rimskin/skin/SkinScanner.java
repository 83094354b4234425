/*
 * Builds a Skin from a file, or returns null when SkinValidator rejects it.
 */
package com.torvavia.rimskin.skin;

import com.torvavia.rimskin.util.HashUtil;

import java.nio.file.Path;

public final class SkinScanner {

    private SkinScanner() {}

    public static Skin scan(
            Path file
    ) {

        if (!SkinValidator.isValid(file)) {
            return null;
        }

        // Only a lowercase .png is stripped, so skin.PNG keeps its extension in the name.
        String name =
                file.getFileName()
                        .toString()
                        .replace(".png", "");

        // Model and 64x64 size are fixed here, not read from the image.
        return new Skin(
                name,
                file,
                SkinModel.CLASSIC,
                64,
                64,
                HashUtil.sha256(file)
        );
    }
}
