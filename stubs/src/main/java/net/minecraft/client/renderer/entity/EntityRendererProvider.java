// Stand-in for Minecraft's entity renderer factory and its context (the game is not served here).
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final ModelManager modelManager = new ModelManager();
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

        /** bakeLayer: a root with the player model's parts (every layer here has the same parts). */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            // The layer argument is ignored in this stub, so every layer gets this same fresh
            // tree; the game bakes each layer's own registered definition.
            Map<String, ModelPart> parts = new LinkedHashMap<>();
            for (String name : new String[] {"head", "hat", "body", "jacket"}) {
                parts.put(name, new ModelPart(0, 0, 0, Map.of()));
            }
            for (String name : new String[] {"right_arm", "right_sleeve", "left_arm", "left_sleeve"}) {
                parts.put(name, new ModelPart(name.startsWith("right") ? -5 : 5, 2, 0, Map.of()));
            }
            for (String name : new String[] {"right_leg", "right_pants", "left_leg", "left_pants"}) {
                parts.put(name, new ModelPart(name.startsWith("right") ? -1.9F : 1.9F, 12, 0, Map.of()));
            }
            return new ModelPart(0, 0, 0, parts);
        }

        /** getModelManager */
        public ModelManager m_266367_() {
            return modelManager;
        }

        /** getItemInHandRenderer */
        public ItemInHandRenderer m_234598_() {
            return itemInHandRenderer;
        }
    }
}
