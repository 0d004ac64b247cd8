// Stand-in for Minecraft's built-in registries (the game is not served here).
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    public static final DefaultedRegistry<Item> f_257033_ = new DefaultedMappedRegistry<>(new ResourceLocation("minecraft", "air"));
    public static final Registry<SoundEvent> f_256894_ = new MappedRegistry<>();

    static {
        // Only these sound events are registered in this stub; the game's registry holds every
        // vanilla sound.
        for (String id : List.of("block.note_block.pling", "block.note_block.bell", "block.note_block.harp",
                "block.chest.open", "ui.button.click", "entity.experience_orb.pickup", "entity.item.pickup",
                "entity.player.levelup", "entity.villager.ambient", "entity.villager.yes", "entity.villager.no",
                "entity.villager.trade")) {
            ResourceLocation location = new ResourceLocation("minecraft", id);
            Registry.register(f_256894_, location, new SoundEvent(location));
        }
        try {
            // Items registers itself into f_257033_ as it initialises.
            Class.forName("net.minecraft.world.item.Items", true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }
}
