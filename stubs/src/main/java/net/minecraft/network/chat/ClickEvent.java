// Stand-in for Minecraft's chat click event: what clicking a piece of chat text does.
package net.minecraft.network.chat;

import java.util.Objects;

public final class ClickEvent {
    public enum Action {
        /**
         * Only RUN_COMMAND, unlike the game's actions.
         */
        RUN_COMMAND
    }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ClickEvent event && event.action == action && Objects.equals(event.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }
}
