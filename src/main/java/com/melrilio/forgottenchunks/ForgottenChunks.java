/*
 * Tracks which overworld chunks players have touched, and queues untouched chunks for the region
 * file after they unload. Break, use, item-use and attack events call protectChunk, which adds an
 * "x,z" key to a shared set and rewrites the save file. Unload events put unprotected keys into a
 * timestamped queue. At each tick end, at most two entries older than the cooldown are drained
 * through resetChunk. All state lives in static fields, and protection is ignored until the first
 * server tick has resolved the save file.
 */
package com.melrilio.forgottenchunks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2861;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_9240;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgottenChunks implements ModInitializer {

    public static final String MOD_ID = "forgottenchunks";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Chunks protegidas (player mexeu)
    public static final Set<String> PERSISTENT_CHUNKS = new HashSet<>();

    // Fila de reset com timestamp
    public static final Map<String, Long> RESET_QUEUE = new HashMap<>();

    /**
     * Assigned at the end of every tick, so during the first START_SERVER_TICK it still differs
     * from the running server, which triggers the load.
     */
    public static MinecraftServer SERVER;
    public static File SAVE_FILE;

    /**
     * Milliseconds, so a chunk waits at least 30 seconds in the queue before resetChunk runs for
     * it.
     */
    public static final long RESET_COOLDOWN = 30_000L;
    public static final int MAX_QUEUE_SIZE = 500;

    @Override
    public void onInitialize() {

        LOGGER.info("ForgottenChunks FINAL carregado!");

        // carregar arquivo ao iniciar
        ServerTickEvents.START_SERVER_TICK.register(server -> {

            // The save file is resolved lazily on the first server tick, because the server and
            // its run directory are not known during mod initialization; comparing with SERVER makes
            // this run once per server.
            if (server != SERVER) {
                // Clearing first keeps keys from a previous server out of the sets before the new
                // file is read.
                PERSISTENT_CHUNKS.clear();
                RESET_QUEUE.clear();
                SAVE_FILE = new File(
                        server.method_3831().toFile(),
                        "forgottenchunks/persistent_chunks.txt"
                );

                // Creates the "forgottenchunks" folder so saveChunks can open the file for
                // writing.
                SAVE_FILE.getParentFile().mkdirs();

                loadChunks();
                LOGGER.info("Chunks protegidas carregadas: " + PERSISTENT_CHUNKS.size());
            }
        });

        // quebra bloco
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // Shifting a block coordinate right by 4 gives its chunk coordinate with floor
            // rounding, e.g. x = 35 gives chunk 2 and x = -1 gives chunk -1.
            protectChunk(pos.method_10263() >> 4, pos.method_10260() >> 4, "quebra");
        });

        // clicar bloco
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            protectChunk(
                    hitResult.method_17777().method_10263() >> 4,
                    hitResult.method_17777().method_10260() >> 4,
                    "interação"
            );
            return class_1269.field_5811;
        });

        // usar item
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Uses the player's own block position rather than a target, so the chunk the player
            // stands in is protected.
            protectChunk(
                    player.method_31477() >> 4,
                    player.method_31479() >> 4,
                    "uso item"
            );
            return class_1269.field_5811;
        });

        // atacar bloco
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            protectChunk(pos.method_10263() >> 4, pos.method_10260() >> 4, "ataque bloco");
            return class_1269.field_5811;
        });

        // chunk descarregada
        ServerChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> {

            // só o overworld é resetado
            if (world.method_27983() != class_1937.field_25179) return;

            // Builds the same "x,z" key format that protectChunk uses.
            String key = chunk.method_12004().field_9181 + "," + chunk.method_12004().field_9180;

            // se foi mexida, NUNCA resetar
            if (PERSISTENT_CHUNKS.contains(key)) return;

            // se já está na fila continua
            if (RESET_QUEUE.containsKey(key)) return;

            // limite de fila (anti travamento)
            if (RESET_QUEUE.size() >= MAX_QUEUE_SIZE) return;

            // Because of the containsKey check above, a chunk that unloads again while queued
            // keeps its original time.
            RESET_QUEUE.put(key, System.currentTimeMillis());

            LOGGER.info("Chunk marcada para limpeza: " + key);
        });

        // processar fila
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            SERVER = server;
            processResetQueue();
        });
    }

    // proteger chunk
    public static void protectChunk(int x, int z, String motivo) {

        // sem servidor (lado do cliente) não há arquivo
        if (SAVE_FILE == null) return;

        String key = x + "," + z;

        // add returns false for a key already present, so the file is rewritten only when a new
        // chunk is protected.
        if (PERSISTENT_CHUNKS.add(key)) {
            LOGGER.info("Chunk protegida (" + motivo + "): " + key);
            saveChunks();
        }
    }

    // já existe chunk vizinha protegida?
    public static boolean isNearPersistent(int x, int z) {

        // Checks the 5 by 5 square of 25 keys centred on the chunk; for chunk (10,10) a protected
        // (12,8) returns true while (13,10) does not.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {

                if (PERSISTENT_CHUNKS.contains((x + dx) + "," + (z + dz))) {
                    return true;
                }
            }
        }

        return false;
    }

    // verificar se player está perto
    public static boolean isPlayerNearby(int chunkX, int chunkZ) {

        // Only players in the world from method_30002 are checked, the same world resetChunk uses.
        class_3218 world = SERVER.method_30002();

        for (class_3222 player : world.method_18456()) {

            int px = player.method_31477() >> 4;
            int pz = player.method_31479() >> 4;

            // Same 2-chunk square as isNearPersistent, measured from the chunk each player stands
            // in.
            if (Math.abs(px - chunkX) <= 2 && Math.abs(pz - chunkZ) <= 2) {
                return true;
            }
        }

        return false;
    }

    // resetar chunk
    public static void resetChunk(String chunkKey) {

        try {
            // A key without a comma or with non-numeric parts throws here and ends in the catch
            // below, where it is logged.
            String[] split = chunkKey.split(",");
            int x = Integer.parseInt(split[0]);
            int z = Integer.parseInt(split[1]);

            class_3218 world = SERVER.method_30002();

            // Any of these checks returning true leaves the chunk untouched; processResetQueue
            // still removes the key, so it is queued again only after another unload.
            if (isNearPersistent(x, z)) return;
            if (isPlayerNearby(x, z)) return;
            if (world.method_8393(x, z)) return;

            LOGGER.info("DELETANDO CHUNK: " + chunkKey);

            class_1923 chunkPos = new class_1923(x, z);

            Path worldPath;
            // When the world's key equals the one compared in the unload handler, the base
            // directory is used; otherwise a subdirectory named after the key's path is resolved.
            if (world.method_27983() == class_1937.field_25179) {
                worldPath = SERVER.method_27050(class_5218.field_24188);
            } else {
                worldPath = SERVER.method_27050(class_5218.field_24188)
                        .resolve(world.method_27983().method_29177().method_12832());
            }

            Path regionPath = worldPath.resolve("region");

            // Shifting by 5 puts 32 chunks in each region file, e.g. chunk x = 40 maps to region 1
            // and x = -1 to region -1.
            int regionX = x >> 5;
            int regionZ = z >> 5;

            Path regionFilePath =
                    regionPath.resolve("r." + regionX + "." + regionZ + ".mca");

            if (!Files.exists(regionFilePath)) {
                LOGGER.warn("Region file não encontrado: " + regionFilePath);
                return;
            }

            // Try-with-resources closes the region file after method_31740 has run on chunkPos.
            try (class_2861 regionFile = new class_2861(
                    new class_9240(MOD_ID, world.method_27983(), "region"),
                    regionFilePath,
                    regionPath,
                    true
            )) {
                regionFile.method_31740(chunkPos);
            }

            LOGGER.info("Chunk deletada com sucesso: " + chunkKey);

        } catch (Exception e) {
            LOGGER.error("Erro ao deletar chunk!", e);
        }
    }

    // fila anti travamento
    public static void processResetQueue() {

        long now = System.currentTimeMillis();

        Iterator<Map.Entry<String, Long>> it = RESET_QUEUE.entrySet().iterator();

        int processed = 0;

        // At most two queued chunks are handled per tick, which bounds the work done on the server
        // thread.
        while (it.hasNext() && processed < 2) {

            Map.Entry<String, Long> entry = it.next();

            // Entries younger than the cooldown are skipped, but iteration continues, so older
            // entries later in the HashMap's unordered iteration can still be handled.
            if (now - entry.getValue() >= RESET_COOLDOWN) {

                resetChunk(entry.getKey());
                // Removing through the iterator avoids a ConcurrentModificationException on
                // RESET_QUEUE.
                it.remove();

                processed++;
            }
        }
    }

    // salvar
    public static void saveChunks() {

        // FileWriter truncates, so each save rewrites the full set, one key per line, in the set's
        // iteration order.
        try (PrintWriter writer = new PrintWriter(new FileWriter(SAVE_FILE))) {

            for (String chunk : PERSISTENT_CHUNKS) {
                writer.println(chunk);
            }

        } catch (IOException e) {
            LOGGER.error("Erro ao salvar!", e);
        }
    }

    // carregar
    public static void loadChunks() {

        // A missing file leaves the set empty, as on a new world.
        if (!SAVE_FILE.exists()) return;

        try (BufferedReader reader = new BufferedReader(new FileReader(SAVE_FILE))) {

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are added as read, without validation; blank or malformed lines become
                // keys that match no chunk.
                PERSISTENT_CHUNKS.add(line);
            }

        } catch (IOException e) {
            LOGGER.error("Erro ao carregar!", e);
        }
    }
}
