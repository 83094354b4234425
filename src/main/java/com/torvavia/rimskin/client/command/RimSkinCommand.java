/*
 * Registers a client-side /rimskin command with no arguments whose only effect is to open the main
 * RimSkin screen. The command itself only queues the screen change and always reports success.
 */
package com.torvavia.rimskin.client.command;

import com.torvavia.rimskin.client.gui.navigation.ScreenNavigator;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.client.Minecraft;

/**
 * Client command registration for opening the RimSkin GUI.
 */
public final class RimSkinCommand
{
    private RimSkinCommand()
    {
    }

    public static void register()
    {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
        {
            dispatcher.register(ClientCommands.literal("rimskin")
                .executes(context ->
                {
                    System.out.println("RimSkin command executed!");
                    // Opening is queued with Minecraft.execute, so the screen switch runs as a
                    // client main-thread task instead of inside command dispatch.
                    Minecraft.getInstance().execute(() ->
                    {
                        System.out.println("Opening screen...");
                        ScreenNavigator.openMainScreen();
                    });
                    // Brigadier treats a positive return value as success.
                    return 1;
                })
            );
        });
    }
}
