// Stand-in for Fabric API's PlayerBlockBreakEvents.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

public final class PlayerBlockBreakEvents {
    public static final Event<After> AFTER = new Event<>();

    public interface After {
        /**
         * Fabric's version takes PlayerEntity, BlockState and BlockEntity types.
         */
        void afterBlockBreak(class_1937 world, class_3222 player, class_2338 pos, Object state, Object blockEntity);
    }
}
