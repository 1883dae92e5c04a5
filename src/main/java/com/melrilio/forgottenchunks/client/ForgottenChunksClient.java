/*
 * Client entry point with an empty initializer, loaded only in the client environment, so the mod
 * adds no client-side behaviour.
 */
package com.melrilio.forgottenchunks.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ForgottenChunksClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Nenhuma funcionalidade client-side.
    }
}
