// Stand-in for the game: loads the mods in fabric.mod.json as Fabric Loader does, then ticks and runs typed commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

public class Main {

    public static void loadMods() throws Exception {
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(
                Main.class.getResourceAsStream("/fabric.mod.json"))).getAsJsonObject().getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        // Client entrypoints run here in the same process as main ones; Fabric Loader runs them
        // only on a physical client.
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
    }

    public static void main(String[] args) throws Exception {
        loadMods();
        // args[0] is taken as the run folder, unlike the game's server, which reads named options.
        MinecraftServer server = new MinecraftServer(Path.of(args[0]));
        class_3222 player = new class_3222();
        server.method_30002().method_18456().add(player);

        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(typed::add);
            typed.add("stop");
        });
        console.setDaemon(true);
        console.start();

        while (true) {
            ServerTickEvents.START_SERVER_TICK.fire(listener -> listener.accept(server));
            for (String line; (line = typed.poll()) != null; ) {
                String[] words = line.trim().split("\\s+");
                if (words[0].equals("stop")) return;
                try {
                    run(server.method_30002(), player, words);
                } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                    System.out.println("Unknown command: " + line);
                }
            }
            ServerTickEvents.END_SERVER_TICK.fire(listener -> listener.accept(server));
            Thread.sleep(50);
        }
    }

    /**
     * These console words exist only in this stub: they set player coordinates, fire the Fabric
     * events directly or edit loadedChunks, where the game would act through real play.
     */
    private static void run(class_3218 world, class_3222 player, String[] words) {
        int[] n = Arrays.stream(words).skip(1).mapToInt(Integer::parseInt).toArray();
        switch (words[0]) {
            case "player" -> {
                player.blockX = n[0];
                player.blockZ = n[1];
            }
            case "break" -> {
                class_2338 pos = new class_2338(n[0], n[1], n[2]);
                PlayerBlockBreakEvents.AFTER.fire(listener -> listener.afterBlockBreak(world, player, pos, null, null));
            }
            case "use" -> {
                class_3965 hit = new class_3965(new class_2338(n[0], n[1], n[2]));
                UseBlockCallback.EVENT.fire(listener -> listener.interact(player, world, null, hit));
            }
            case "attack" -> {
                class_2338 pos = new class_2338(n[0], n[1], n[2]);
                AttackBlockCallback.EVENT.fire(listener -> listener.interact(player, world, null, pos, null));
            }
            case "useitem" -> UseItemCallback.EVENT.fire(listener -> listener.interact(player, world, null));
            case "load" -> world.loadedChunks.add(n[0] + "," + n[1]);
            case "unload" -> {
                world.loadedChunks.remove(n[0] + "," + n[1]);
                class_2818 chunk = new class_2818(new class_1923(n[0], n[1]));
                ServerChunkEvents.CHUNK_UNLOAD.fire(listener -> listener.accept(world, chunk));
            }
            default -> throw new IllegalArgumentException();
        }
    }
}
