// Stand-in for Minecraft's ServerWorld (class_3218): method_18456 is its players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3218 extends class_1937 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3218(class_5321 key) {
        super(key);
    }

    public List<class_3222> method_18456() {
        return players;
    }
}
