// Stand-in for Minecraft's numeric NBT tag (the common type of byte, int, float and double tags).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    @Override
    public Tag m_6426_() {
        return this;
    }
}
