// Stand-in for Fabric API's ServerChunkEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class ServerChunkEvents {
    /**
     * Fabric types this as Event<ServerChunkEvents.Unload>, not BiConsumer.
     */
    public static final Event<BiConsumer<class_3218, class_2818>> CHUNK_UNLOAD = new Event<>();
}
