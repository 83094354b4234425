// Stand-in for Minecraft's CommandBuildContext (the game is not served by any registry; no registries here).
package net.minecraft.commands;

public interface CommandBuildContext {
}
