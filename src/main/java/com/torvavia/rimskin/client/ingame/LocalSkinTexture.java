package com.torvavia.rimskin.client.ingame;

import com.mojang.blaze3d.platform.NativeImage;
import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.client.viewmodel.SelectedModel;
import com.torvavia.rimskin.client.viewmodel.SelectedSkin;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinModel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Builds the local player's selected skin as a dynamic texture and caches it. The cache key is
 * file path, last-modified time and model, so editing the file on disk or switching model rebuilds
 * it.
 */
public final class LocalSkinTexture {

	private static Path cachedPath;
	private static long cachedModified;
	private static SkinModel cachedModel;
	private static Identifier cachedTextureId;
	private static PlayerSkin cachedPlayerSkin;

	private LocalSkinTexture() {
	}

	public static PlayerSkin getOverride(PlayerSkin vanillaSkin) {
		if (vanillaSkin == null) {
			return null;
		}

		if (!SelectedSkin.hasSelection()) {
			return null;
		}

		Skin selectedSkin = SelectedSkin.get();
		if (selectedSkin == null || selectedSkin.getFile() == null) {
			return null;
		}

		Path file = selectedSkin.getFile();
		SkinModel model = SelectedModel.get();

		try {
			long modified = Files.getLastModifiedTime(file).toMillis();

			// All four must match to reuse the cached skin; the modified time catches in-place
			// edits of the same file.
			if (cachedPlayerSkin != null && file.equals(cachedPath) && cachedModified == modified
					&& cachedModel == model) {
				return cachedPlayerSkin;
			}

			// The id embeds the modified time, so an edited file gets a new id rather than
			// overwriting the old one.
			Identifier textureId = createTextureId(selectedSkin, model, modified);
			NativeImage image = loadImage(file);

			DynamicTexture texture = new DynamicTexture(() -> "RimSkin selected skin", image);

			Minecraft client = Minecraft.getInstance();

			// The previous texture is released only when the id changes; a matching id is simply
			// registered again below.
			if (cachedTextureId != null && !cachedTextureId.equals(textureId)) {
				client.getTextureManager().release(cachedTextureId);
			}

			client.getTextureManager().register(textureId, texture);

			ClientAsset.ResourceTexture clientTexture = new ClientAsset.ResourceTexture(textureId, textureId);

			PlayerModelType playerModelType = model == SkinModel.SLIM ? PlayerModelType.SLIM : PlayerModelType.WIDE;

			cachedPath = file;
			cachedModified = modified;
			cachedModel = model;
			cachedTextureId = textureId;
			// Cape and elytra come from the vanilla skin; only the texture and model type are
			// replaced.
			cachedPlayerSkin = PlayerSkin.insecure(
					(ClientAsset.Texture) (Object) clientTexture,
					vanillaSkin.cape(),
					vanillaSkin.elytra(),
					playerModelType);

			RimSkin.LOGGER.info("Applied RimSkin local skin: {} ({})", file.getFileName(), model);

			return cachedPlayerSkin;
		} catch (Exception e) {
			RimSkin.LOGGER.warn("Could not apply selected RimSkin skin: {}", file, e);
			return null;
		}
	}

	public static PlayerSkin getSelectedOrDefaultSkin() {
		PlayerSkin fallback = DefaultPlayerSkin.getDefaultSkin();
		PlayerSkin override = getOverride(fallback);

		return override != null ? override : fallback;
	}

	public static Identifier getCachedTextureId() {
		// Null when nothing is selected, even if a texture is still cached.
		if (!SelectedSkin.hasSelection()) {
			return null;
		}

		return cachedTextureId;
	}

	public static void clearCache() {
		Minecraft client = Minecraft.getInstance();

		if (client != null && cachedTextureId != null) {
			client.getTextureManager().release(cachedTextureId);
		}

		cachedPath = null;
		cachedModified = 0;
		cachedModel = null;
		cachedTextureId = null;
		cachedPlayerSkin = null;
	}

	private static Identifier createTextureId(Skin skin, SkinModel model, long modified) {
		String hash = skin.getHash();
		if (hash == null || hash.isBlank()) {
			hash = skin.getName();
		}

		// Maps the key into the identifier path alphabet, e.g. "My Skin!" becomes "my_skin_".
		String key = hash
				.toLowerCase()
				.replaceAll("[^a-z0-9/._-]", "_");

		String modelName = model == SkinModel.SLIM ? "slim" : "classic";

		return Identifier.fromNamespaceAndPath(
				"rimskin",
				"dynamic_skin/" + key + "_" + modelName + "_" + modified);
	}

	private static NativeImage loadImage(Path file) throws IOException {
		try (InputStream stream = Files.newInputStream(file)) {
			NativeImage image = NativeImage.read(stream);

			// A 64x32 image is the old single-layer layout and is widened to 64x64.
			if (image.getWidth() == 64 && image.getHeight() == 32) {
				return convertLegacySkin(image);
			}

			return image;
		}
	}

	private static NativeImage convertLegacySkin(NativeImage oldImage) {
		NativeImage newImage = new NativeImage(64, 64, true);

		// Only the top 32 rows are copied; the lower half gets no pixels from the old image.
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 64; x++) {
				newImage.setPixel(x, y, oldImage.getPixel(x, y));
			}
		}

		// The source image is closed here, so the caller owns only the returned one.
		oldImage.close();
		return newImage;
	}
}
