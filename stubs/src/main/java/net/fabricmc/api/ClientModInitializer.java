// Stand-in for Fabric Loader's interface, which no registry here serves: only what the mod and the
// stand-in launcher call.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
