// Stand-in for Minecraft's ServerPlayer (the game's server is not served by any registry): a
// profile, the channels its client declared, and its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;

public class ServerPlayer {
    private final GameProfile profile;
    private final Set<Identifier> channels;
    private final BiConsumer<Identifier, byte[]> connection;

    /**
     * The connection takes each packet sent to this player's client: its channel and bytes.
     */
    public ServerPlayer(GameProfile profile, Set<Identifier> channels, BiConsumer<Identifier, byte[]> connection) {
        this.profile = profile;
        this.channels = Set.copyOf(channels);
        this.connection = connection;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public Set<Identifier> channels() {
        return channels;
    }

    public BiConsumer<Identifier, byte[]> connection() {
        return connection;
    }
}
