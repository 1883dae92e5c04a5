// Stand-in for Minecraft's MinecraftServer.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path runDirectory;
    private final class_3218 overworld = new class_3218(class_1937.field_25179);

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
    }

    public Path method_3831() {
        return runDirectory;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    /**
     * savePath is ignored and runDir/world is always returned, whereas the game resolves each save
     * path.
     */
    public Path method_27050(class_5218 savePath) {
        return runDirectory.resolve("world");
    }
}
