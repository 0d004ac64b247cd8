// Stand-in for Minecraft's player entity (the game is not served here).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    /** Items received beyond the main hand. */
    private final List<ItemStack> inventory = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** Into the empty main hand, else into the inventory. */
    public boolean m_36356_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Minecraft's inventory merges matching stacks, has fixed slots, can fail when full and
        // shrinks the given stack; this stub only stores copies.
        if (m_21205_().m_41619_()) {
            m_8061_(EquipmentSlot.MAINHAND, stack.m_41777_());
        } else {
            inventory.add(stack.m_41777_());
        }
        return true;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public float getEyeHeight() {
        return m_6047_() ? 1.27F : 1.62F;
    }
}
