// Stand-in for Fabric API's UseBlockCallback.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1269;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = new Event<>();

    /**
     * Fabric's version takes PlayerEntity and Hand types.
     */
    class_1269 interact(class_3222 player, class_1937 world, Object hand, class_3965 hitResult);
}
