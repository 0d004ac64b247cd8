// Stand-in for authlib's profile property multimap (authlib is not served here).
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Name to properties, several per name. */
public class PropertyMap {
    private final Map<String, List<Property>> byName = new LinkedHashMap<>();

    public boolean put(String name, Property property) {
        return byName.computeIfAbsent(name, key -> new ArrayList<>()).add(property);
    }

    public boolean putAll(PropertyMap other) {
        boolean changed = false;
        for (Map.Entry<String, List<Property>> entry : other.byName.entrySet()) {
            for (Property property : entry.getValue()) {
                changed |= put(entry.getKey(), property);
            }
        }
        return changed;
    }

    /** Never null: empty when the name has no property. */
    public Collection<Property> get(String name) {
        return byName.getOrDefault(name, List.of());
    }
}
