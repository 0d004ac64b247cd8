/*
 * Holds one immutable waypoint: a position, a wait, a speed factor, an optional facing yaw, and an
 * optional emote and command to run on arrival. The constructor clamps and normalises the values,
 * and each with-method builds its copy through it, so edited waypoints keep the same rules. toNbt
 * and fromNbt round-trip every field under fixed keys.
 */
package com.valnera.npcpremium.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public final class NpcWaypoint {
    private final double x;
    private final double y;
    private final double z;
    private final int waitTicks;
    private final float speedMultiplier;
    /**
     * Marks whether lookYaw holds a chosen direction; withLookYaw sets this false and stores 0 as
     * the yaw when it is given null.
     */
    private final boolean lookYawSet;
    private final float lookYaw;
    private final String arrivalEmote;
    private final String arrivalCommand;

    public NpcWaypoint(
            double x,
            double y,
            double z,
            int waitTicks,
            float speedMultiplier,
            boolean lookYawSet,
            float lookYaw,
            String arrivalEmote,
            String arrivalCommand
    ) {
        this.x = x;
        this.y = y;
        this.z = z;
        // A negative wait becomes 0, and the speed factor is floored at 0.10, so both 0 and -2 are
        // stored as 0.10.
        this.waitTicks = Math.max(0, waitTicks);
        this.speedMultiplier = Math.max(0.10F, speedMultiplier);
        this.lookYawSet = lookYawSet;
        this.lookYaw = lookYaw;
        this.arrivalEmote = arrivalEmote == null ? "" : arrivalEmote.trim();
        // Null becomes empty text; any other command is passed through
        // NpcClickAction.normalizeCommand, the same as click-action commands.
        this.arrivalCommand = arrivalCommand == null ? "" : NpcClickAction.normalizeCommand(arrivalCommand);
    }

    /**
     * Starts with no wait, a speed factor of 1.0, no facing yaw and no arrival emote or command.
     */
    public static NpcWaypoint basic(Vec3 pos) {
        return new NpcWaypoint(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 1.0F, false, 0.0F, "", "");
    }

    /**
     * Builds a new Vec3 from the stored coordinates on each call.
     */
    public Vec3 pos() {
        return new Vec3(this.x, this.y, this.z);
    }

    public double x() {
        return this.x;
    }

    public double y() {
        return this.y;
    }

    public double z() {
        return this.z;
    }

    public int waitTicks() {
        return this.waitTicks;
    }

    public float speedMultiplier() {
        return this.speedMultiplier;
    }

    public boolean lookYawSet() {
        return this.lookYawSet;
    }

    public float lookYaw() {
        return this.lookYaw;
    }

    public String arrivalEmote() {
        return this.arrivalEmote;
    }

    public String arrivalCommand() {
        return this.arrivalCommand;
    }

    public NpcWaypoint withWaitTicks(int waitTicks) {
        return new NpcWaypoint(this.x, this.y, this.z, waitTicks, this.speedMultiplier, this.lookYawSet, this.lookYaw, this.arrivalEmote, this.arrivalCommand);
    }

    public NpcWaypoint withSpeedMultiplier(float speedMultiplier) {
        return new NpcWaypoint(this.x, this.y, this.z, this.waitTicks, speedMultiplier, this.lookYawSet, this.lookYaw, this.arrivalEmote, this.arrivalCommand);
    }

    /**
     * Null clears the facing by setting the flag to false and the yaw to 0; any other value sets
     * both.
     */
    public NpcWaypoint withLookYaw(Float lookYaw) {
        return new NpcWaypoint(
                this.x,
                this.y,
                this.z,
                this.waitTicks,
                this.speedMultiplier,
                lookYaw != null,
                lookYaw == null ? 0.0F : lookYaw,
                this.arrivalEmote,
                this.arrivalCommand
        );
    }

    public NpcWaypoint withArrivalEmote(String emoteName) {
        return new NpcWaypoint(this.x, this.y, this.z, this.waitTicks, this.speedMultiplier, this.lookYawSet, this.lookYaw, emoteName, this.arrivalCommand);
    }

    public NpcWaypoint withArrivalCommand(String command) {
        return new NpcWaypoint(this.x, this.y, this.z, this.waitTicks, this.speedMultiplier, this.lookYawSet, this.lookYaw, this.arrivalEmote, command);
    }

    /**
     * fromNbt reads these same key names back, so renaming a key stops saved waypoints from
     * loading that field.
     */
    public CompoundTag toNbt() {
        CompoundTag compound = new CompoundTag();
        compound.m_128347_("X", this.x);
        compound.m_128347_("Y", this.y);
        compound.m_128347_("Z", this.z);
        compound.m_128405_("WaitTicks", this.waitTicks);
        compound.m_128350_("SpeedMultiplier", this.speedMultiplier);
        compound.m_128379_("LookYawSet", this.lookYawSet);
        compound.m_128350_("LookYaw", this.lookYaw);
        compound.m_128359_("ArrivalEmote", this.arrivalEmote);
        compound.m_128359_("ArrivalCommand", this.arrivalCommand);
        return compound;
    }

    /**
     * Loading goes through the constructor, so clamping and trimming also apply to stored data. If
     * the key check fails, WaitTicks, SpeedMultiplier, LookYawSet and LookYaw fall back to 0, 1.0,
     * false and 0.
     */
    public static NpcWaypoint fromNbt(CompoundTag compound) {
        return new NpcWaypoint(
                compound.m_128459_("X"),
                compound.m_128459_("Y"),
                compound.m_128459_("Z"),
                compound.m_128441_("WaitTicks") ? compound.m_128451_("WaitTicks") : 0,
                compound.m_128441_("SpeedMultiplier") ? compound.m_128457_("SpeedMultiplier") : 1.0F,
                compound.m_128441_("LookYawSet") && compound.m_128471_("LookYawSet"),
                compound.m_128441_("LookYaw") ? compound.m_128457_("LookYaw") : 0.0F,
                compound.m_128461_("ArrivalEmote"),
                compound.m_128461_("ArrivalCommand")
        );
    }
}
