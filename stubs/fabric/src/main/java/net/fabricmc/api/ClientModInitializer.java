/*
 * Stand-in for Fabric Loader's ClientModInitializer, not Fabric code: the loader calls
 * onInitializeClient of each "client" entrypoint named in a fabric.mod.json.
 */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
