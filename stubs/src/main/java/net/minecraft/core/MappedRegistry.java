// Stand-in for Minecraft's map-backed registry (the game is not served here).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<String, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new LinkedHashMap<>();

    /**
     * This stub never freezes; the game rejects registration once a registry is frozen.
     */
    public void register(ResourceLocation id, T value) {
        if (byId.putIfAbsent(id.toString(), value) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        keys.put(value, id);
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        return id == null ? null : byId.get(id.toString());
    }

    @Override
    public boolean m_7804_(ResourceLocation id) {
        return id != null && byId.containsKey(id.toString());
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        return keys.get(value);
    }
}
