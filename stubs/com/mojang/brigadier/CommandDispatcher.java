// Stand-in for Brigadier's CommandDispatcher (not served by any registry): literal commands only.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandDispatcher<S> {
    private final Map<String, Command<S>> commands = new ConcurrentHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command.getCommand());
    }

    /**
     * Runs the command typed without its slash; an unknown or incomplete one is refused.
     */
    public int execute(String input, S source) {
        Command<S> command = commands.get(input.trim());
        if (command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, input));
    }
}
