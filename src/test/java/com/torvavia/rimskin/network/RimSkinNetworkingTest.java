/*
 * Drives the server side of skin syncing with fake players and no real connection. join builds
 * players whose client connection decodes every packet sent to them into the received map, and
 * send pushes a payload into the server's receiver as if the named player's client sent it. ids
 * reads back whose skins each player got. Each test rewrites server_sync.json through serverConfig
 * and reloads it, so the config in force is whatever the last call wrote. The tests cover who
 * receives a skin, the byte limit, repeat skipping, sync turned off, config parsing, and the
 * payload codec's defaults and size cap.
 */
package com.torvavia.rimskin.network;

import static com.torvavia.rimskin.ModHarness.log;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.torvavia.rimskin.ModHarness;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.config.ServerSkinSyncConfig;
import com.torvavia.rimskin.network.payload.SkinSyncPayload;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RimSkinNetworkingTest {
    private final MinecraftServer server = new MinecraftServer();
    /**
     * JUnit makes a new instance for each test, so this map holds only the current test's players;
     * ids relies on that to drop owners from other tests.
     */
    private final Map<UUID, List<SkinSyncPayload>> received = new ConcurrentHashMap<>();

    @BeforeEach
    void start() throws Exception {
        ModHarness.start();
        // Every test starts from sync on, a 786432-byte limit and repeat skipping on;
        // restoreDefaults writes the same values back afterwards.
        serverConfig(true, 786432, true);
    }

    @AfterEach
    void restoreDefaults() throws Exception {
        serverConfig(true, 786432, true);
    }

    @Test
    void serverStoresReplaysBroadcastsAndClears() {
        ServerPlayer alice = join("alice", true);
        ServerPlayer bob = join("bob", true);
        ServerPlayer carol = join("carol", false);

        // The payload names bob as its owner, yet every copy arrives with alice's UUID, so the
        // owner comes from the sender, not the payload field. Alice, the sender, gets two copies,
        // bob gets one, and carol gets none because she lacks the channel.
        send(alice, new SkinSyncPayload(bob.getUUID(), "a1", "SLIM", new byte[100]));
        assertEquals(List.of(alice.getUUID(), alice.getUUID()), ids(alice));
        assertEquals(List.of(alice.getUUID()), ids(bob));
        assertEquals(List.of(), ids(carol));
        assertEquals("SLIM", received.get(bob.getUUID()).getFirst().model());

        // Sending the same hash again adds one payload for alice (3) while bob stays at 1, since
        // repeat skipping is on.
        send(alice, new SkinSyncPayload(alice.getUUID(), "a1", "SLIM", new byte[100]));
        assertEquals(3, ids(alice).size());
        assertEquals(1, ids(bob).size());

        // An empty hash with zero bytes still reaches bob, as a payload with an empty PNG.
        send(alice, new SkinSyncPayload(alice.getUUID(), "", "CLASSIC", new byte[0]));
        assertEquals(0, received.get(bob.getUUID()).getLast().png().length);
        send(bob, new SkinSyncPayload(bob.getUUID(), "b1", "CLASSIC", new byte[50]));
        // Bob's list is alice's skin, alice's empty one, then two copies of his own, mirroring the
        // two alice got for her first send.
        assertEquals(List.of(alice.getUUID(), alice.getUUID(), bob.getUUID(), bob.getUUID()), ids(bob));
    }

    @Test
    void oversizedSkinIsRefusedAndTheOlderOneStays() throws Exception {
        // With a limit of 1000, exactly 1000 bytes passes and 1001 is refused and logged.
        serverConfig(true, 1000, true);
        ServerPlayer alice = join("alice", true);
        ServerPlayer bob = join("bob", true);

        send(alice, new SkinSyncPayload(alice.getUUID(), "small", "CLASSIC", new byte[1000]));
        send(alice, new SkinSyncPayload(alice.getUUID(), "big", "CLASSIC", new byte[1001]));
        send(bob, new SkinSyncPayload(bob.getUUID(), "b", "CLASSIC", new byte[10]));

        assertTrue(log().contains("Rejected oversized RimSkin skin from " + alice.getUUID() + ": 1001 bytes."));
        // Bob holds alice's accepted skin and never the refused one.
        assertTrue(received.get(bob.getUUID()).stream().anyMatch(payload -> payload.hash().equals("small")));
        assertFalse(received.get(bob.getUUID()).stream().anyMatch(payload -> payload.hash().equals("big")));
    }

    @Test
    void repeatsAreBroadcastUnlessSkippedAndNothingMovesWhenSyncIsOff() throws Exception {
        serverConfig(true, 786432, false);
        ServerPlayer alice = join("alice", true);
        ServerPlayer bob = join("bob", true);
        SkinSyncPayload skin = new SkinSyncPayload(alice.getUUID(), "same", "CLASSIC", new byte[10]);
        send(alice, skin);
        send(alice, skin);
        // With skipping off, the identical second send reaches bob again, giving 2.
        assertEquals(2, ids(bob).size());

        serverConfig(false, 786432, true);
        send(alice, new SkinSyncPayload(alice.getUUID(), "other", "CLASSIC", new byte[10]));
        // With sync off the third send reaches nobody: bob stays at 2 and alice at 4, the two
        // copies she got from each earlier send.
        assertEquals(2, ids(bob).size());
        assertEquals(4, ids(alice).size());
    }

    @Test
    void serverConfigReadsItsValuesAndCapsMaxSkinBytes() throws Exception {
        // allowSkinSync is the string "yes", not a boolean, and reads as false; maxSkinBytes 0
        // falls back to 786432 (768 * 1024).
        Files.writeString(DirectoryManager.ROOT.resolve("server_sync.json"),
                "{\"allowSkinSync\": \"yes\", \"maxSkinBytes\": 0, \"skipRepeatedBroadcasts\": false}");
        ServerSkinSyncConfig.initialize();
        assertEquals(List.of(false, 786432, false), List.of(ServerSkinSyncConfig.allowSkinSync(),
                ServerSkinSyncConfig.maxSkinBytes(), ServerSkinSyncConfig.skipRepeatedBroadcasts()));

        // A value above 786432 is capped to it, while a smaller positive one such as 4096 is kept.
        serverConfig(true, 2000000, true);
        assertEquals(786432, ServerSkinSyncConfig.maxSkinBytes());
        serverConfig(true, 4096, true);
        assertEquals(4096, ServerSkinSyncConfig.maxSkinBytes());
    }

    @Test
    void payloadSurvivesItsCodecAndRefusesAnOversizedPng() {
        UUID id = UUID.randomUUID();
        SkinSyncPayload payload = roundTrip(new SkinSyncPayload(id, "abc", "SLIM", new byte[] {1, 2, 3}));
        assertEquals(List.of(id, "abc", "SLIM"), List.of(payload.playerId(), payload.hash(), payload.model()));
        assertArrayEquals(new byte[] {1, 2, 3}, payload.png());

        // Null fields come back as the defaults: an empty hash, the CLASSIC model and an empty
        // PNG.
        SkinSyncPayload defaults = roundTrip(new SkinSyncPayload(id, null, null, null));
        assertEquals(List.of("", "CLASSIC", 0), List.of(defaults.hash(), defaults.model(), defaults.png().length));

        // 786432 bytes is the largest PNG that survives the round trip; one byte more throws
        // IllegalArgumentException.
        assertEquals(786432, roundTrip(new SkinSyncPayload(id, "", "", new byte[786432])).png().length);
        assertThrows(IllegalArgumentException.class, () -> roundTrip(new SkinSyncPayload(id, "", "", new byte[786433])));
    }

    private static SkinSyncPayload roundTrip(SkinSyncPayload payload) {
        // Encodes into one buffer and decodes a second one built from its bytes, so only the
        // written bytes carry over.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        SkinSyncPayload.CODEC.encode(buffer, payload);
        return SkinSyncPayload.CODEC.decode(new RegistryFriendlyByteBuf(buffer.toByteArray()));
    }

    private static void serverConfig(boolean allow, int maxBytes, boolean skipRepeats) throws Exception {
        // Overwrites the file under DirectoryManager.ROOT; initialize must run after the write for
        // the new values to take effect.
        Files.writeString(DirectoryManager.ROOT.resolve("server_sync.json"), "{\n  \"allowSkinSync\": " + allow
                + ",\n  \"maxSkinBytes\": " + maxBytes + ",\n  \"skipRepeatedBroadcasts\": " + skipRepeats + "\n}\n");
        ServerSkinSyncConfig.initialize();
    }

    private ServerPlayer join(String name, boolean hasChannel) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        // The list is put in place before the player exists, so the connection lambda always finds
        // it.
        received.put(profile.id(), new ArrayList<>());
        // A player without the channel gets an empty channel set, which is what
        // ServerPlayNetworking.canSend checks; each packet sent to the player is decoded with the
        // clientbound codec and appended to its list.
        ServerPlayer player = new ServerPlayer(profile, hasChannel ? Set.of(SkinSyncPayload.ID) : Set.of(), (channel, bytes) ->
                received.get(profile.id()).add((SkinSyncPayload) PayloadTypeRegistry.clientboundPlay().decode(channel, bytes)));
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    private void send(ServerPlayer sender, SkinSyncPayload payload) {
        // The handler runs inside this call, and the assertions after each send expect its replies
        // and broadcasts to be recorded already.
        ServerPlayNetworking.receive(server, sender, SkinSyncPayload.ID, PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    /**
     * The owners of the skins a player received, leaving out players of other tests.
     */
    private List<UUID> ids(ServerPlayer player) {
        return received.get(player.getUUID()).stream().map(SkinSyncPayload::playerId).filter(received::containsKey).toList();
    }
}
