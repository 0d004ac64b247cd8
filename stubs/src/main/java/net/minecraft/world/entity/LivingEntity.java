// Stand-in for Minecraft's living entity class (the game is not served here).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    /** The arm swinging now (swing), if any. */
    public InteractionHand swingingArm;
    public int swingTime;

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final AttributeSupplier attributes;
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier registered = standin.Mods.attributes(type);
        this.attributes = registered != null ? registered : new AttributeSupplier.Builder().m_22265_();
        this.health = getMaxHealth();
    }

    @Override
    protected void m_8097_() {
    }

    /** Adds one to tickCount, then aiStep. */
    @Override
    public void m_8119_() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.m_8119_();
        m_8107_();
        if (swingingArm != null && ++swingTime >= 6) {
            swingingArm = null;
            swingTime = 0;
        }
    }

    public void m_8107_() {
    }

    public void m_6674_(InteractionHand hand) {
        swingingArm = hand;
        swingTime = 0;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** Lowers health; at 0 the entity dies and is removed. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Here the full amount is subtracted and a dead entity is removed at once. Minecraft's
        // hurt also applies armor and a short invulnerability after each hit, and it removes a
        // dead mob only after its death animation.
        if (m_213877_() || health <= 0.0F) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) {
            m_146870_();
        }
        return true;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        // Only the base value counts here. Minecraft's max health includes attribute modifiers.
        return (float) attributes.getBaseValue(Attributes.f_22276_);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Health", 99)) {
            health = tag.m_128457_("Health");
        }
    }
}
