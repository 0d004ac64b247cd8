// Stand-in for Minecraft's chat component: styled text with sibling components appended after it.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {
    /** This component's own text, without its siblings. */
    String ownText();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and its siblings. */
    @Override
    default String getString() {
        StringBuilder text = new StringBuilder();
        visit((style, part) -> text.append(part));
        return text.toString();
    }

    /** Hands each non-empty piece of text, in order, to the consumer with its effective (inherited) style. */
    default void visit(BiConsumer<Style, String> consumer) {
        visit(this, Style.f_131099_, consumer);
    }

    private static void visit(Component component, Style parent, BiConsumer<Style, String> consumer) {
        Style style = component.getStyle().applyTo(parent);
        if (!component.ownText().isEmpty()) {
            consumer.accept(style, component.ownText());
        }
        for (Component sibling : component.getSiblings()) {
            visit(sibling, style, consumer);
        }
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    /** translatable: the en_us text of the key with %s filled in order; the key itself when unknown. */
    static MutableComponent m_237110_(String key, Object... args) {
        // Fixed text made now; the game keeps key and arguments and translates when the text is
        // shown.
        return new MutableComponent(MutableComponent.translate(key, args));
    }
}
