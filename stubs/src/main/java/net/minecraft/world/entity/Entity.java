// Stand-in for Minecraft's entity base class (the game is not served here).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.Nameable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements Nameable {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    protected final RandomSource f_19796_ = RandomSource.create();
    public int f_19797_;
    protected final SynchedEntityData f_19804_;
    public float f_19859_;
    public float f_19860_;

    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    private boolean shiftKeyDown;
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /**
     * This only copies the previous rotation and counts the tick. Minecraft's tick also runs the
     * base tick, with fire, fluid, portal and out-of-world handling.
     */
    public void m_8119_() {
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    public void m_7350_(EntityDataAccessor<?> key) {
    }

    public Level m_9236_() {
        return level;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(m_20182_());
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20188_() {
        return y + getEyeHeight();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        if (Float.isFinite(yaw)) {
            yRot = yaw;
        }
    }

    public void m_146926_(float pitch) {
        if (Float.isFinite(pitch)) {
            xRot = pitch;
        }
    }

    /**
     * Only the coordinates change here; Minecraft's setPos also moves the bounding box.
     */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** Yaw 0 looks to +Z, yaw 90 to -X; positive pitch looks down. */
    public Vec3 m_20252_(float partialTicks) {
        // partialTicks is ignored here. Minecraft blends the previous and current rotation by it,
        // which gives the same vector at 1.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** A ray from the eyes along the view against the flat ground: BLOCK at the block hit, else MISS at the ray's end. */
    public HitResult m_19907_(double distance, float partialTicks, boolean includeFluids) {
        // Minecraft traces the level's real blocks, and fluids when asked. This stub tests only
        // the eye block and a ground topped at y 64, and it ignores includeFluids. Example: an eye
        // at y 65.62 looking straight down gives t 1.62, so distance 5 hits block y 63.
        Vec3 eye = m_146892_();
        Vec3 view = m_20252_(partialTicks);
        Vec3 end = new Vec3(eye.f_82479_ + view.f_82479_ * distance, eye.f_82480_ + view.f_82480_ * distance, eye.f_82481_ + view.f_82481_ * distance);
        int eyeBlockY = (int) Math.floor(eye.f_82480_);
        if (level.isSolid((int) Math.floor(eye.f_82479_), eyeBlockY, (int) Math.floor(eye.f_82481_))) {
            return new BlockHitResult(eye, BlockPos.m_274446_(eye), false);
        }
        double groundTop = 64.0D;
        if (view.f_82480_ < 0.0D) {
            double t = (eye.f_82480_ - groundTop) / -view.f_82480_;
            if (t <= distance) {
                Vec3 hit = new Vec3(eye.f_82479_ + view.f_82479_ * t, groundTop, eye.f_82481_ + view.f_82481_ * t);
                return new BlockHitResult(hit, new BlockPos((int) Math.floor(hit.f_82479_), 63, (int) Math.floor(hit.f_82481_)), false);
            }
        }
        return new BlockHitResult(end, BlockPos.m_274446_(end), true);
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Dropped in this stub; Minecraft keeps it as the entity's velocity.
     */
    public void m_20256_(Vec3 motion) {
    }

    public void m_20260_(boolean sneaking) {
        shiftKeyDown = sneaking;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    /**
     * Dropped here; Minecraft stores silence in synced entity data.
     */
    public void m_20225_(boolean silent) {
    }

    /**
     * Dropped here; Minecraft stores no-gravity in synced entity data.
     */
    public void m_20242_(boolean noGravity) {
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    @Override
    public Component m_7770_() {
        return customName;
    }

    /** The custom name, else the type's translated name. */
    @Override
    public Component m_7755_() {
        return customName != null ? customName : Component.m_237110_(type.getDescriptionId());
    }

    public void m_20340_(boolean visible) {
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    public void m_7334_(Entity other) {
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult m_7111_(Player player, Vec3 hitPos, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A right-click that interactAt did not consume. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_20310_(int level) {
        return getPermissionLevel() >= level;
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(commandOutput(), m_20182_(), new Vec2(xRot, yRot),
                level instanceof ServerLevel serverLevel ? serverLevel : null, getPermissionLevel(),
                m_7755_().getString(), m_20194_(), this);
    }

    /** Where command feedback for this entity's sources goes; entities other than players drop it. */
    protected Consumer<Component> commandOutput() {
        return message -> {
        };
    }

    public void m_146870_() {
        removed = true;
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.removeEntity(this);
        }
    }

    public boolean m_213877_() {
        return removed;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Position, rotation and UUID, then the subclass's data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Minecraft's saveWithoutId also writes motion, fire, air, on-ground state and the custom
        // name, among others.
        ListTag pos = new ListTag();
        pos.add(new NumericTag(Tag.TAG_DOUBLE, x));
        pos.add(new NumericTag(Tag.TAG_DOUBLE, y));
        pos.add(new NumericTag(Tag.TAG_DOUBLE, z));
        tag.m_128365_("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(new NumericTag(Tag.TAG_FLOAT, yRot));
        rotation.add(new NumericTag(Tag.TAG_FLOAT, xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128362_("UUID", uuid);
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Unlike Minecraft's load, this one reads back no custom name or motion.
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag rotation = tag.m_128437_("Rotation", 5);
        if (pos.size() == 3) {
            m_6034_(number(pos, 0), number(pos, 1), number(pos, 2));
        }
        if (rotation.size() == 2) {
            m_146922_((float) number(rotation, 0));
            m_146926_((float) number(rotation, 1));
            f_19859_ = yRot;
            f_19860_ = xRot;
        }
        if (tag.m_128441_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        m_7378_(tag);
    }

    private static double number(ListTag list, int index) {
        return ((NumericTag) list.get(index)).getAsNumber().doubleValue();
    }
}
