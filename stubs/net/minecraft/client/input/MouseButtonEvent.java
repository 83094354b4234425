// Stand-in for Minecraft's MouseButtonEvent (the game is not served by any registry).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
