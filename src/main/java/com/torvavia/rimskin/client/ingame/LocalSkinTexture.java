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

			// All four must match to reuse the cached texture; the modified time catches in-place
			// edits of the same file. Cape and elytra still come from this call's vanilla skin.
			if (cachedPlayerSkin != null && file.equals(cachedPath) && cachedModified == modified
					&& cachedModel == model) {
				return PlayerSkin.insecure(cachedPlayerSkin.body(), vanillaSkin.cape(), vanillaSkin.elytra(),
						cachedPlayerSkin.model());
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
					clientTexture,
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

		// The top 32 rows are copied as they are; the lower half gets the left limbs.
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 64; x++) {
				newImage.setPixel(x, y, oldImage.getPixel(x, y));
			}
		}
		mirrorLegacyLimbs(oldImage, newImage);

		// The source image is closed here, so the caller owns only the returned one.
		oldImage.close();
		return newImage;
	}

	/**
	 * Fills the left leg and arm of a widened legacy skin with its right ones. Each face is flipped
	 * left to right, and the outer and inner side faces swap places.
	 */
	public static void mirrorLegacyLimbs(NativeImage oldImage, NativeImage newImage) {
		// {source x, target x} of the right and left leg, then arm; rows 16 to 31 go to 48 to 63.
		for (int[] limb : new int[][] {{0, 16}, {40, 32}}) {
			// {source x offset, target x offset, y offset, height}: top, bottom, then the right,
			// front, left and back faces.
			for (int[] face : new int[][] {{4, 4, 0, 4}, {8, 8, 0, 4}, {0, 8, 4, 12}, {4, 4, 4, 12}, {8, 0, 4, 12},
					{12, 12, 4, 12}}) {
				for (int y = 0; y < face[3]; y++) {
					for (int x = 0; x < 4; x++) {
						newImage.setPixel(limb[1] + face[1] + 3 - x, 48 + face[2] + y,
								oldImage.getPixel(limb[0] + face[0] + x, 16 + face[2] + y));
					}
				}
			}
		}
	}
}
