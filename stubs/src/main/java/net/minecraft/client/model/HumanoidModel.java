// Stand-in for Minecraft's humanoid model (the game is not served here): head, body, arms and legs.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float DEGREES = (float) (Math.PI / 180);
    /** head */
    public final ModelPart f_102808_;
    /** hat */
    public final ModelPart f_102809_;
    /** body */
    public final ModelPart f_102810_;
    /** rightArm */
    public final ModelPart f_102811_;
    /** leftArm */
    public final ModelPart f_102812_;
    /** rightLeg */
    public final ModelPart f_102813_;
    /** leftLeg */
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.getChild("head");
        f_102809_ = root.getChild("hat");
        f_102810_ = root.getChild("body");
        f_102811_ = root.getChild("right_arm");
        f_102812_ = root.getChild("left_arm");
        f_102813_ = root.getChild("right_leg");
        f_102814_ = root.getChild("left_leg");
    }

    /** setupAnim: head turned by yaw and pitch (degrees); a crouching entity bends forward with its legs back. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the head turn and the crouch are posed here, unlike Minecraft, which also swings
        // the arms and legs by limbSwing and limbSwingAmount.
        for (ModelPart part : new ModelPart[] {f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_}) {
            part.resetPose();
        }
        f_102808_.yRot = netHeadYaw * DEGREES;
        f_102808_.xRot = headPitch * DEGREES;
        if (entity.m_6047_()) {
            f_102810_.xRot = 0.5F;
            f_102811_.xRot = 0.4F;
            f_102812_.xRot = 0.4F;
            f_102808_.y += 4.0F;
            f_102810_.y += 3.0F;
            f_102811_.y += 3.0F;
            f_102812_.y += 3.0F;
            f_102813_.z += 4.0F;
            f_102814_.z += 4.0F;
        }
        f_102809_.m_104315_(f_102808_);
    }

    /** setAllVisible */
    public void m_8009_(boolean visible) {
        f_102808_.visible = f_102809_.visible = f_102810_.visible = visible;
        f_102811_.visible = f_102812_.visible = f_102813_.visible = f_102814_.visible = visible;
    }
}
