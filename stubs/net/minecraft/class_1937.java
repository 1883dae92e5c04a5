// Stand-in for Minecraft's World (class_1937).
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1937 {
    public static final class_5321 field_25179 = new class_5321(new class_2960("overworld"));
    public static final class_5321 field_25180 = new class_5321(new class_2960("the_nether"));

    public final Set<String> loadedChunks = new HashSet<>();
    private final class_5321 key;

    public class_1937(class_5321 key) {
        this.key = key;
    }

    public class_5321 method_27983() {
        return key;
    }

    /**
     * Loaded here means only listed in loadedChunks, whereas the game asks its chunk manager.
     */
    public boolean method_8393(int x, int z) {
        return loadedChunks.contains(x + "," + z);
    }
}
