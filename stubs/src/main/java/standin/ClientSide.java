// Stand-in host: what the server side needs of an in-process client (the client is a later task).
package standin;

import net.minecraft.server.level.ServerPlayer;

/** A Game without one has no client: packets to players are dropped and DistExecutor's CLIENT code never runs. */
public interface ClientSide {
    /** Whether packets sent to this player reach this client. */
    boolean isFor(ServerPlayer player);

    /** Runs work on the client's main thread (NetworkEvent.Context.enqueueWork). */
    void execute(Runnable work);

    /** Called after each server tick. */
    default void tick() {
    }

    /** Runs a client console line (screen, click, ...), printing with Game.print; false when the line is not one. */
    default boolean run(String line) {
        return false;
    }
}
