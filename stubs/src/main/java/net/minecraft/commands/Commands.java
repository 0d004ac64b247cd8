// Stand-in for Minecraft's command registry and runner (the game is not served here).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the one vanilla command kept here (say), then lets mods add theirs (RegisterCommandsEvent). */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        // Only say is registered in this stub; the game registers every vanilla command here
        // before mods add theirs.
        dispatcher.register(m_82127_("say").requires(source -> source.m_6761_(2))
                .then(m_82129_("message", StringArgumentType.greedyString()).executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    Component message = Component.m_237113_("[" + source.getTextName() + "] " + StringArgumentType.getString(ctx, "message"));
                    for (ServerPlayer player : source.m_81377_().m_6846_().getPlayers()) {
                        player.m_240418_(message, false);
                    }
                    source.m_81377_().m_129893_().m_288197_(() -> message, false);
                    return 1;
                })));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection, context));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Strips one leading '/', runs the command; syntax errors and crashes go to the source in red. */
    public int m_230957_(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException exception) {
            // The game instead sends the raw message and, when the input is known, a second line
            // pointing at the error position.
            source.sendFailure(Component.m_237113_(exception.getMessage()));
            return 0;
        } catch (RuntimeException exception) {
            LOGGER.error("Command exception: /{}", input, exception);
            source.sendFailure(Component.m_237113_("An unexpected error occurred trying to execute that command: " + exception));
            return 0;
        }
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public enum CommandSelection {
        DEDICATED,
        INTEGRATED
    }
}
