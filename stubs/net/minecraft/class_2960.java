// Stand-in for Minecraft's Identifier (class_2960): method_12832 is its path.
package net.minecraft;

public class class_2960 {
    private final String path;

    public class_2960(String path) {
        this.path = path;
    }

    public String method_12832() {
        return path;
    }
}
