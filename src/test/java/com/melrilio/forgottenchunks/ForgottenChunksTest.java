/*
 * Drives ForgottenChunks through the stubbed Fabric events without a running game. loadMods
 * registers the mod's listeners once. Each test then builds a MinecraftServer over a temporary run
 * folder, fires events by hand, and checks the mod's static PERSISTENT_CHUNKS, RESET_QUEUE and
 * SAVE_FILE, plus bytes in region files. That state is static and shared, so every test expects to
 * start with both collections empty after startServer's tick.
 */
package com.melrilio.forgottenchunks;

import static com.melrilio.forgottenchunks.ForgottenChunks.PERSISTENT_CHUNKS;
import static com.melrilio.forgottenchunks.ForgottenChunks.RESET_QUEUE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

class ForgottenChunksTest {

    @TempDir
    Path runDir;
    MinecraftServer server;
    class_3218 world;
    class_3222 player = new class_3222();

    @BeforeAll
    static void loadMod() throws Exception {
        Main.loadMods();
    }

    @BeforeEach
    void startServer() {
        server = new MinecraftServer(runDir);
        world = server.method_30002();
        world.method_18456().add(player);
        // Block x 100000 is chunk 6250, far from every chunk the tests name, so the player's own
        // chunk never sits near a tested one.
        player.blockX = 100_000;
        tick();
    }

    void tick() {
        // One simulated server tick: start listeners run before end listeners.
        ServerTickEvents.START_SERVER_TICK.fire(listener -> listener.accept(server));
        ServerTickEvents.END_SERVER_TICK.fire(listener -> listener.accept(server));
    }

    void unload(int x, int z) {
        ServerChunkEvents.CHUNK_UNLOAD.fire(listener -> listener.accept(world, new class_2818(new class_1923(x, z))));
    }

    Path region(String name) {
        return runDir.resolve("world/region/" + name);
    }

    int entry(String name, int x, int z) throws Exception {
        // Reads the big-endian 4-byte location entry of chunk (x, z) in the region header at index
        // (x & 31) + (z & 31) * 32, so (-1, -1) gives index 1023, bytes 4092 to 4095.
        return ByteBuffer.wrap(Files.readAllBytes(region(name))).getInt(4 * ((x & 31) + (z & 31) * 32));
    }

    @Test
    void loadsSavedChunksOnFirstTick() throws Exception {
        Path save = runDir.resolve("forgottenchunks/persistent_chunks.txt");
        // startServer's tick has already pointed SAVE_FILE at this run folder and must have
        // created the forgottenchunks folder, since writeString below does not create it.
        assertEquals(save.toFile(), ForgottenChunks.SAVE_FILE);

        Files.writeString(save, "12,0\n-3,4\n");
        server = new MinecraftServer(runDir);
        tick();
        assertEquals(Set.of("12,0", "-3,4"), PERSISTENT_CHUNKS);

        // A run folder with no save file must leave the set empty rather than keep the earlier
        // entries.
        server = new MinecraftServer(runDir.resolve("other"));
        tick();
        assertEquals(Set.of(), PERSISTENT_CHUNKS);
    }

    @Test
    void protectsEachTouchedChunkOnceAndSavesThemAll() throws Exception {
        PlayerBlockBreakEvents.AFTER.fire(listener -> listener.afterBlockBreak(world, player, new class_2338(-20, 64, 40), null, null));
        UseBlockCallback.EVENT.fire(listener -> listener.interact(player, world, null, new class_3965(new class_2338(-35, 0, -1))));
        AttackBlockCallback.EVENT.fire(listener -> listener.interact(player, world, null, new class_2338(-17, 5, -16), null));
        AttackBlockCallback.EVENT.fire(listener -> listener.interact(player, world, null, new class_2338(-32, 0, -1), null));
        player.blockX = -1;
        player.blockZ = 16;
        UseItemCallback.EVENT.fire(listener -> listener.interact(player, world, null));

        // Blocks map to chunks by floor division by 16: (-20, 40) gives -2,2; (-35, -1) gives
        // -3,-1; (-17, -16) and (-32, -1) both give -2,-1, which must appear once; the player at
        // (-1, 16) gives -1,1.
        Set<String> expected = Set.of("-2,2", "-3,-1", "-2,-1", "-1,1");
        assertEquals(expected, PERSISTENT_CHUNKS);
        assertEquals(expected, new HashSet<>(Files.readAllLines(ForgottenChunks.SAVE_FILE.toPath())));

        // With no save file, protecting a chunk must still not throw; the test passes if this call
        // returns.
        ForgottenChunks.SAVE_FILE = null;
        ForgottenChunks.protectChunk(0, 0, "uso item");
    }

    @Test
    void queuesUnloadedChunksOnceUpToTheLimit() {
        // unload uses the world field, so this first unload happens in the nether and must not be
        // queued.
        world = new class_3218(class_1937.field_25180);
        unload(1, 1);
        world = server.method_30002();
        PERSISTENT_CHUNKS.add("1,1");
        unload(1, 1);
        assertEquals(0, RESET_QUEUE.size());

        unload(2, 2);
        // Unloading an already queued chunk again must keep its stored time, here 7, rather than
        // restart it.
        RESET_QUEUE.put("2,2", 7L);
        unload(2, 2);
        assertEquals(7L, RESET_QUEUE.get("2,2"));

        // Fills from the current size up to exactly MAX_QUEUE_SIZE, so the next new chunk must be
        // refused.
        for (int i = RESET_QUEUE.size(); i < ForgottenChunks.MAX_QUEUE_SIZE; i++) {
            RESET_QUEUE.put("full," + i, 0L);
        }
        unload(3, 3);
        assertEquals(ForgottenChunks.MAX_QUEUE_SIZE, RESET_QUEUE.size());
    }

    @Test
    void resetsQueuedChunksAfterTheCooldownUnlessKept() throws Exception {
        // Two 4096-byte header tables filled with 1s, so every untouched entry reads 0x01010101.
        byte[] header = new byte[8192];
        Arrays.fill(header, (byte) 1);
        Files.createDirectories(region(""));
        Files.write(region("r.0.0.mca"), header);
        Files.write(region("r.-1.-1.mca"), header);
        PERSISTENT_CHUNKS.add("2,2");
        world.loadedChunks.add("10,10");
        // Puts the player in chunk (17, 23), two chunks from the queued 15,25.
        player.blockX = 16 * 17;
        player.blockZ = 16 * 23;
        for (String key : new String[] {"20,20", "-1,-1", "4,4", "10,10", "15,25", "40,40"}) {
            // Stamped exactly one cooldown ago, so these entries are due; 21,21, stamped now, is
            // not.
            RESET_QUEUE.put(key, System.currentTimeMillis() - ForgottenChunks.RESET_COOLDOWN);
        }
        RESET_QUEUE.put("21,21", System.currentTimeMillis());

        tick();
        // Seven entries become five after one tick, so resets are spread over ticks.
        assertEquals(5, RESET_QUEUE.size());
        tick();
        tick();
        assertEquals(Set.of("21,21"), RESET_QUEUE.keySet());

        assertEquals(0, entry("r.0.0.mca", 20, 20));
        assertEquals(0, entry("r.-1.-1.mca", -1, -1));
        // 4,4 is two chunks from persistent 2,2, 10,10 is loaded, 15,25 is near the player, and
        // 21,21 is not yet due.
        for (int[] kept : new int[][] {{4, 4}, {10, 10}, {15, 25}, {21, 21}}) {
            assertEquals(0x01010101, entry("r.0.0.mca", kept[0], kept[1]));
        }
        // 40,40 belongs to region r.1.1, which never existed, and resetting it must not create
        // that file.
        assertFalse(Files.exists(region("r.1.1.mca")));
    }
}
