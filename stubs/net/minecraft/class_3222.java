// Stand-in for Minecraft's ServerPlayerEntity (class_3222).
package net.minecraft;

public class class_3222 {
    public int blockX;
    public int blockZ;

    /**
     * Settable fields here; the game computes these from the entity's position.
     */
    public int method_31477() {
        return blockX;
    }

    public int method_31479() {
        return blockZ;
    }
}
