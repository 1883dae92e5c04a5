// Stand-in for Fabric API's UseItemCallback.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1269;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public interface UseItemCallback {
    Event<UseItemCallback> EVENT = new Event<>();

    /**
     * Fabric's version takes PlayerEntity and Hand types.
     */
    class_1269 interact(class_3222 player, class_1937 world, Object hand);
}
