// Stand-in for Minecraft's map-backed registry with a default entry (the game is not served here).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** Unknown ids give the default entry, unknown entries the default id. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        T value = super.m_7745_(id);
        return value != null ? value : super.m_7745_(defaultKey);
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        ResourceLocation key = super.m_7981_(value);
        return key != null ? key : defaultKey;
    }
}
