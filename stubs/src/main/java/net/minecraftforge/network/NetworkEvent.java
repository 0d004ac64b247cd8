// Stand-in for Forge's network event and packet context (Forge is not served here).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class NetworkEvent {
    public static class Context {
        private final Executor executor;

        /** The executor runs work on the receiving side's main thread. */
        public Context(Executor executor) {
            this.executor = executor;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return CompletableFuture.runAsync(work, executor);
        }

        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
