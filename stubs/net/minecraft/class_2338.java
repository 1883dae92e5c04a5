// Stand-in for Minecraft's BlockPos (class_2338): method_10263 is x, method_10260 is z.
package net.minecraft;

public class class_2338 {
    private final int x;
    private final int z;

    /**
     * y is dropped in this stub; BlockPos keeps it.
     */
    public class_2338(int x, int y, int z) {
        this.x = x;
        this.z = z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10260() {
        return z;
    }
}
