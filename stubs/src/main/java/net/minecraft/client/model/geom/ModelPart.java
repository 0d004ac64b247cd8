// Stand-in for Minecraft's model part (the game is not served here): a pivot position, a rotation and named children.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final float initialX;
    private final float initialY;
    private final float initialZ;
    private final Map<String, ModelPart> children;

    public ModelPart(float x, float y, float z, Map<String, ModelPart> children) {
        this.x = initialX = x;
        this.y = initialY = y;
        this.z = initialZ = z;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** Back to the baked position with no rotation. */
    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = yRot = zRot = 0;
    }

    /** copyFrom: position and rotation. */
    public void m_104315_(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "rot(%.2f %.2f %.2f) at(%.1f %.1f %.1f)%s", xRot, yRot, zRot, x, y, z,
                visible ? "" : " hidden");
    }
}
