// Stand-in for Minecraft's item constants (the game is not served here).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The items the mod names, plus a handful of common vanilla items registered by id only. */
public class Items {
    public static final Item f_41852_ = register("air");
    public static final Item f_151086_ = register("amethyst_cluster");
    public static final Item f_151049_ = register("amethyst_shard");
    public static final Item f_42650_ = register("armor_stand");
    public static final Item f_42009_ = register("chest");
    public static final Item f_42524_ = register("clock");
    public static final Item f_42116_ = register("command_block");
    public static final Item f_42522_ = register("compass");
    public static final Item f_42545_ = register("ender_eye");
    public static final Item f_42584_ = register("ender_pearl");
    public static final Item f_42383_ = register("iron_sword");
    public static final Item f_42408_ = register("leather_chestplate");
    public static final Item f_42676_ = register("map");
    public static final Item f_42656_ = register("name_tag");
    public static final Item f_41859_ = register("note_block");
    public static final Item f_42438_ = register("oak_sign");
    public static final Item f_42516_ = register("paper");
    public static final Item f_42451_ = register("redstone");
    public static final Item f_42109_ = register("tripwire_hook");
    public static final Item f_42614_ = register("writable_book");

    static {
        // Only these ids are added; Minecraft registers every vanilla item.
        for (String id : List.of("diamond", "emerald", "gold_ingot", "iron_ingot", "stick", "apple", "bread", "cookie", "stone", "dirt", "oak_planks", "torch", "book", "bow", "arrow", "diamond_sword", "golden_apple", "experience_bottle")) {
            register(id);
        }
    }

    private static Item register(String id) {
        // Each entry is a bare Item, whereas Minecraft uses subclasses such as sword and sign
        // items with their own properties.
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", id), new Item());
    }
}
