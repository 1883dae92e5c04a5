// Stand-in for Minecraft's StorageKey (class_9240).
package net.minecraft;

public class class_9240 {
    public class_9240(String level, class_5321 dimension, String type) {
    }
}
