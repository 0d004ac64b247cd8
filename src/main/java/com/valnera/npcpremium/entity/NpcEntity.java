/*
 * Implements a configurable NPC mob that keeps its whole setup on the entity: display text, skin,
 * access rules, click and proximity emotes, AI movement, click output, conditions, scripted steps,
 * dialogue pages, pose, equipment and three profile snapshots. Part of that setup lives in synced
 * data accessors and the rest in plain fields. Both halves are written by m_7380_, read back by
 * m_7378_, mirrored by writeConfigurationSnapshot and applyConfigurationSnapshot, and copied by
 * copyConfigurationFrom, so a new setting has to be added to all five. On each m_8119_ call where
 * m_5776_() is false, the NPC registers with NpcIndexState, swaps in the scheduled snapshot, runs
 * its AI mode, turns toward the nearest player and checks the proximity emote. A main-hand click
 * passes permission, conditions and a per-player cooldown, then either opens the start dialogue
 * page or sends the message and sound and runs steps, actions and the click emote.
 */
package com.valnera.npcpremium.entity;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.text.LegacyTextParser;
import com.valnera.npcpremium.util.NpcCommandPlaceholders;
import com.valnera.npcpremium.util.NpcPermissionHelper;
import com.valnera.npcpremium.util.NpcSkinResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class NpcEntity extends Mob {
    /**
     * Values held in f_19804_ rather than in fields. Each accessor gets its starting value in
     * m_8097_, is written and read by key in the save, load and snapshot methods, and is read back
     * through the getters below (getSubtitleText, createSkinProfile and the emote getters).
     */
    private static final EntityDataAccessor<String> SUBTITLE_RAW = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> SKIN_NICK = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> SKIN_UUID = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> SKIN_TEXTURE_VALUE = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> SKIN_TEXTURE_SIGNATURE = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    /**
     * When true, canPlayerActivate refuses players for whom m_5833_() is true. It defaults to true
     * both in m_8097_ and on load when the key is absent.
     */
    private static final EntityDataAccessor<Boolean> ONLY_PLAYERS = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Node handed to NpcPermissionHelper for every click, proximity scan and dialogue choice.
     * setRequiredPermission stores "none" for null or blank input, and the same string is shown in
     * the denial message.
     */
    private static final EntityDataAccessor<String> REQUIRED_PERMISSION = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Switch and name of the emote played at the end of a successful click that does not open
     * dialogue.
     */
    private static final EntityDataAccessor<Boolean> CLICK_EMOTE_ENABLED = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> CLICK_EMOTE_NAME = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Proximity emote: every fifth count of f_19797_, tickNearTrigger plays NEAR_EMOTE_NAME for
     * each eligible player within NEAR_RADIUS whose near cooldown has run out.
     */
    private static final EntityDataAccessor<Boolean> NEAR_EMOTE_ENABLED = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> NEAR_EMOTE_NAME = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> NEAR_RADIUS = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Per-player cooldowns in ticks for clicks and for the proximity trigger. Zero or less removes
     * the wait entirely (see isCooldownReady); the setters store values of at least 0.
     */
    private static final EntityDataAccessor<Integer> CLICK_COOLDOWN = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> NEAR_COOLDOWN = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Gates m_6469_. When false, damage is refused before the superclass sees it. Loading falls
     * back to the mod config's allowNpcDamage instead of the false set in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> ALLOW_DAMAGE = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Last triggered emote name plus a counter that rises on every trigger, so two triggers of the
     * same name still differ in the synced data.
     */
    private static final EntityDataAccessor<String> ACTIVE_EMOTE_NAME = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> ACTIVE_EMOTE_SEQUENCE = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Commands run in list order after the interaction steps on every successful click that does
     * not open dialogue.
     */
    private final List<NpcClickAction> clickActions = new ArrayList<>();
    /**
     * Last tick at which each player used a click, a proximity trigger or an AI greeting, keyed by
     * player UUID. These maps are not written by m_7380_, so after a reload the first use by any
     * player passes the cooldown.
     */
    private final Map<UUID, Long> clickCooldowns = new HashMap<>();
    private final Map<UUID, Long> nearCooldowns = new HashMap<>();
    private final Map<UUID, Long> aiGreetingCooldowns = new HashMap<>();
    /**
     * Every condition must pass for a click or a dialogue choice. An empty list lets everyone
     * through.
     */
    private final List<NpcCondition> interactionConditions = new ArrayList<>();
    /**
     * Typed steps run in order on each click that does not open dialogue, before clickActions.
     */
    private final List<NpcInteractionStep> interactionSteps = new ArrayList<>();
    /**
     * Pages are looked up by id, ignoring case. When dialogueStartPageId is not blank, a click
     * opens that page instead of producing the normal click output.
     */
    private final List<NpcDialoguePage> dialoguePages = new ArrayList<>();
    /**
     * Identity key. hasNpcName compares it after NpcIndexState.normalizeName, and dialogue option
     * commands embed it. ensureGeneratedIdentity fills it from the index whenever it is blank
     * during m_8119_.
     */
    private String npcName = "";
    /**
     * Legacy-formatted title. setTitleRaw parses it and hands the result to m_6593_; snapshots
     * store the raw text.
     */
    private String titleRaw = "";
    /**
     * Parsed-subtitle cache. getSubtitleText re-parses only when SUBTITLE_RAW differs from
     * cachedSubtitleRaw, and both setSubtitleRaw and m_7350_ reset the pair to force a parse.
     */
    private transient String cachedSubtitleRaw = "";
    private transient Component cachedSubtitleText = Component.m_237119_();
    /**
     * Turning toward the nearest player happens only in NEAREST_PLAYER mode and only while
     * aiMode.controlsFacing() is false, so a steering AI mode takes precedence.
     */
    private NpcLookMode lookMode = NpcLookMode.STATIC;
    private float lookRange = 6.0F;
    /**
     * AI tuning, clamped identically by the setters and both loaders. Range is at least 2 and
     * speed 0.02 to 0.80 (coordinate units per moveTowardPoint call). Radius is at least 1, stop
     * distance 0.6 to 8 and teleport distance 4 to 64.
     */
    private NpcAiMode aiMode = NpcAiMode.STATIC;
    private float aiRange = 8.0F;
    private float aiSpeed = 0.18F;
    private float aiRadius = 4.0F;
    private float aiStopDistance = 1.8F;
    private float aiTeleportDistance = 18.0F;
    /**
     * Greeting sent when the nearest player changes to a new one, limited per player by
     * aiGreetingCooldown ticks (140 by default, 0 meaning no wait).
     */
    private String aiGreetingMessageRaw = "";
    private String aiGreetingEmoteName = "";
    private int aiGreetingCooldown = 140;
    /**
     * Ambient emote replayed at most once per aiAmbientEmoteInterval ticks. The interval is never
     * stored below 20.
     */
    private String aiAmbientEmoteName = "";
    private int aiAmbientEmoteInterval = 180;
    /**
     * Patrol route, visited in order and wrapped back to the start. aiWaypointIndex is kept within
     * the list size, and aiWaypointWaitTicks counts down the pause at the current point.
     */
    private final List<NpcWaypoint> aiWaypoints = new ArrayList<>();
    private int aiWaypointIndex;
    private int aiWaypointWaitTicks;
    /**
     * Anchor whose Y every AI move uses and to which maybeSnapBackHome teleports. While aiHomeSet
     * is false, getAiHomePos returns the live position instead.
     */
    private double aiHomeX;
    private double aiHomeY;
    private double aiHomeZ;
    private boolean aiHomeSet;
    /**
     * Wander target on the X/Z plane. It is cleared by setAiMode, setAiHome, maybeSnapBackHome and
     * loading, after which tickWanderAi picks a fresh one.
     */
    private double aiMoveTargetX;
    private double aiMoveTargetZ;
    private boolean aiMoveTargetSet;
    /**
     * UUID of the nearest player on the last AI tick, or null. A change in this value is what lets
     * tryAiGreeting fire.
     */
    private UUID lastAiFocusedPlayerUuid;
    // Far-past sentinel so the first ambient emote is never blocked by the interval
    private long lastAiAmbientEmoteTick = Long.MIN_VALUE / 4L;
    /**
     * Click message, resolved through NpcCommandPlaceholders and LegacyTextParser and shown in
     * chat or the action bar depending on clickMessageMode.
     */
    private String clickMessageRaw = "";
    private NpcMessageMode clickMessageMode = NpcMessageMode.CHAT;
    /**
     * Click sound id with its volume and pitch; the setters and loaders keep volume and pitch at 0
     * or above.
     */
    private String clickSoundId = "";
    private float clickSoundVolume = 1.0F;
    private float clickSoundPitch = 1.0F;
    /**
     * Page opened on click. A blank value turns dialogue off.
     */
    private String dialogueStartPageId = "";
    /**
     * SNEAKING is pushed to m_20260_ on each m_8119_ call and reported by m_6047_.
     */
    private NpcAppearancePose appearancePose = NpcAppearancePose.STANDING;

    /**
     * Saved configurations for the DEFAULT, DAY and NIGHT slots. An empty tag marks a slot as
     * unused, and tickScheduledProfiles chooses among the non-empty ones by time of day.
     */
    private CompoundTag defaultProfileSnapshot = new CompoundTag();
    private CompoundTag dayProfileSnapshot = new CompoundTag();
    private CompoundTag nightProfileSnapshot = new CompoundTag();
    /**
     * Slot applied most recently. It is transient and reset to null on load and copy, so the
     * schedule re-applies a snapshot on the next m_8119_ call.
     */
    private transient NpcProfileSlot activeProfileSlot;

    /**
     * Sets several flags that m_7378_ sets again after loading, zeroes f_21364_, and runs
     * setTitleRaw with an empty string so the parsed title exists from the start.
     */
    public NpcEntity(EntityType<? extends Mob> entityType, Level world) {
        super(entityType, world);

        this.m_147272_();
        this.m_21530_();
        this.m_21557_(true);
        m_20242_(true);
        m_20340_(true);
        m_20225_(true);
        this.f_21364_ = 0;
        setTitleRaw("");
    }
    /**
     * Starts from Mob.m_21552_() and overrides two attributes: f_22276_ set to 20 and f_22279_ set
     * to 0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        AttributeSupplier.Builder builder = Mob.m_21552_();
        builder.m_22268_(Attributes.f_22276_, 20.0D);
        builder.m_22268_(Attributes.f_22279_, 0.0);
        return builder;
    }

    @Override
    protected void m_8099_() {
    }

    /**
     * Gives each accessor declared above its starting value. These match the fallbacks used by
     * m_7378_ when a key is missing, except ALLOW_DAMAGE, which loading takes from the config.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SUBTITLE_RAW, "");
        this.f_19804_.m_135372_(SKIN_NICK, "");
        this.f_19804_.m_135372_(SKIN_UUID, "");
        this.f_19804_.m_135372_(SKIN_TEXTURE_VALUE, "");
        this.f_19804_.m_135372_(SKIN_TEXTURE_SIGNATURE, "");
        this.f_19804_.m_135372_(ONLY_PLAYERS, Boolean.TRUE);
        this.f_19804_.m_135372_(REQUIRED_PERMISSION, "none");

        this.f_19804_.m_135372_(CLICK_EMOTE_ENABLED, Boolean.FALSE);
        this.f_19804_.m_135372_(CLICK_EMOTE_NAME, "");
        this.f_19804_.m_135372_(NEAR_EMOTE_ENABLED, Boolean.FALSE);
        this.f_19804_.m_135372_(NEAR_EMOTE_NAME, "");
        this.f_19804_.m_135372_(NEAR_RADIUS, 4.0F);
        this.f_19804_.m_135372_(CLICK_COOLDOWN, 10);
        this.f_19804_.m_135372_(NEAR_COOLDOWN, 40);
        this.f_19804_.m_135372_(ALLOW_DAMAGE, Boolean.FALSE);
        this.f_19804_.m_135372_(ACTIVE_EMOTE_NAME, "");
        this.f_19804_.m_135372_(ACTIVE_EMOTE_SEQUENCE, 0);
    }

    /**
     * Each call re-applies m_20242_(true), passes Vec3.f_82478_ to m_20256_ and syncs m_20260_
     * with appearancePose. Everything else runs only when m_5776_() is false.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        m_20260_(appearancePose == NpcAppearancePose.SNEAKING);

        if (!this.m_9236_().m_5776_()) {
            MinecraftServer server = m_20194_();
            // Fixes the home at the spawn position on the first counts of f_19797_ if nothing set
            // it earlier, so AI modes have an anchor before they first run.
            if (!aiHomeSet && f_19797_ <= 1) {
                setAiHomeToCurrentPos();
            }
            if (server != null) {
                NpcIndexState indexState = NpcIndexState.get(server);
                // Registers right after a name is generated, on the first counts of f_19797_, and
                // every 40 counts after that. register is therefore called repeatedly for the same
                // NPC.
                if (ensureGeneratedIdentity(indexState) || f_19797_ <= 1 || f_19797_ % 40 == 0) {
                    indexState.register(this);
                }
            }

            // Profiles are swapped before the AI runs, so this tick's AI already uses the snapshot
            // chosen for the current time of day.
            tickScheduledProfiles();

            // AI ticks also run in STATIC mode when a greeting or ambient emote is configured,
            // because those are handled in tickAiPresenceEffects.
            if (shouldTickAiBehavior()) {
                tickAiBehavior();
            }

            // Runs on every second count of f_19797_. Modes whose controlsFacing() is true turn
            // the NPC themselves.
            if (lookMode == NpcLookMode.NEAREST_PLAYER && !aiMode.controlsFacing() && this.f_19797_ % 2 == 0) {
                tickLookAtNearestPlayer();
            }

            // The proximity check runs only every fifth count of f_19797_, so a near cooldown
            // below 5 ticks behaves like 5.
            if (isNearEmoteEnabled() && this.f_19797_ % 5 == 0) {
                tickNearTrigger();
            }
        }
    }

    /**
     * Passes Vec3.f_82478_ to m_20256_ again after the superclass step, as m_8119_ does.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6047_() {
        return appearancePose == NpcAppearancePose.SNEAKING;
    }

    /**
     * Short-circuits: with ALLOW_DAMAGE false, the superclass is never called and false is
     * returned.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return isDamageAllowed() && super.m_6469_(source, amount);
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
    }

    @Override
    public boolean m_6785_(double distanceSquared) {
        return false;
    }

    /**
     * When m_5776_() is true, it reports SUCCESS with no side effects. Otherwise only a main-hand
     * click by a ServerPlayer runs handleRightClick; other hands and player types get CONSUME and
     * trigger nothing.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (this.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer serverPlayer) {
            this.handleRightClick(serverPlayer);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.CONSUME;
    }

    /**
     * Ignores hitPos and routes to m_6071_, so both entry points share the same checks.
     */
    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitPos, InteractionHand hand) {
        return this.m_6071_(player, hand);
    }

    /**
     * Called with each accessor that changed. A SUBTITLE_RAW change empties the cache so the next
     * getSubtitleText call parses the new value.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> data) {
        super.m_7350_(data);
        if (data == SUBTITLE_RAW) {
            this.cachedSubtitleRaw = "";
            this.cachedSubtitleText = Component.m_237119_();
        }
    }

    /**
     * Writes every setting under a fixed key; these names must stay identical to those read by
     * m_7378_ and applyConfigurationSnapshot. Cooldown maps, the wander target, the focused player
     * and the active profile slot are not written.
     */
    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        nbt.m_128359_("NpcName", npcName);
        nbt.m_128359_("TitleRaw", titleRaw);
        nbt.m_128359_("SubtitleRaw", getSubtitleRaw());
        nbt.m_128359_("SkinNick", getSkinNick());
        nbt.m_128359_("SkinUuid", this.f_19804_.m_135370_(SKIN_UUID));
        nbt.m_128359_("SkinTextureValue", this.f_19804_.m_135370_(SKIN_TEXTURE_VALUE));
        nbt.m_128359_("SkinTextureSignature", this.f_19804_.m_135370_(SKIN_TEXTURE_SIGNATURE));
        nbt.m_128379_("OnlyPlayers", onlyPlayers());
        nbt.m_128359_("RequiredPermission", getRequiredPermission());
        nbt.m_128359_("LookMode", lookMode.serializedName());
        nbt.m_128350_("LookRange", lookRange);
        nbt.m_128359_("AiMode", aiMode.serializedName());
        nbt.m_128350_("AiRange", aiRange);
        nbt.m_128350_("AiSpeed", aiSpeed);
        nbt.m_128350_("AiRadius", aiRadius);
        nbt.m_128350_("AiStopDistance", aiStopDistance);
        nbt.m_128350_("AiTeleportDistance", aiTeleportDistance);
        nbt.m_128359_("AiGreetingMessageRaw", aiGreetingMessageRaw);
        nbt.m_128359_("AiGreetingEmoteName", aiGreetingEmoteName);
        nbt.m_128405_("AiGreetingCooldown", aiGreetingCooldown);
        nbt.m_128359_("AiAmbientEmoteName", aiAmbientEmoteName);
        nbt.m_128405_("AiAmbientEmoteInterval", aiAmbientEmoteInterval);
        nbt.m_128405_("AiWaypointIndex", aiWaypointIndex);
        nbt.m_128405_("AiWaypointWaitTicks", aiWaypointWaitTicks);
        // Each waypoint serialises itself; m_7378_ rebuilds the list in the same order through
        // NpcWaypoint.fromNbt.
        ListTag aiWaypointsNbt = new ListTag();
        for (NpcWaypoint waypoint : aiWaypoints) {
            aiWaypointsNbt.add(waypoint.toNbt());
        }
        nbt.m_128365_("AiWaypoints", aiWaypointsNbt);
        nbt.m_128379_("AiHomeSet", aiHomeSet);
        // Home coordinates are written only when a home is set, and m_7378_ reads them only under
        // the same flag.
        if (aiHomeSet) {
            nbt.m_128347_("AiHomeX", aiHomeX);
            nbt.m_128347_("AiHomeY", aiHomeY);
            nbt.m_128347_("AiHomeZ", aiHomeZ);
        }
        nbt.m_128359_("ClickMessageRaw", clickMessageRaw);
        nbt.m_128359_("ClickMessageMode", clickMessageMode.serializedName());
        nbt.m_128359_("ClickSoundId", clickSoundId);
        nbt.m_128350_("ClickSoundVolume", clickSoundVolume);
        nbt.m_128350_("ClickSoundPitch", clickSoundPitch);

        nbt.m_128379_("ClickEmoteEnabled", isClickEmoteEnabled());
        nbt.m_128359_("ClickEmoteName", getClickEmoteName());
        nbt.m_128379_("NearEmoteEnabled", isNearEmoteEnabled());
        nbt.m_128359_("NearEmoteName", getNearEmoteName());
        nbt.m_128350_("NearRadius", getNearRadius());
        nbt.m_128405_("ClickCooldown", getClickCooldownTicks());
        nbt.m_128405_("NearCooldown", getNearCooldownTicks());
        nbt.m_128379_("AllowDamage", isDamageAllowed());

        ListTag actions = new ListTag();
        for (NpcClickAction action : clickActions) {
            actions.add(action.toNbt());
        }
        nbt.m_128365_("ClickActions", actions);
        ListTag conditionList = new ListTag();
        for (NpcCondition condition : interactionConditions) {
            conditionList.add(condition.toNbt());
        }
        nbt.m_128365_("InteractionConditions", conditionList);
        ListTag stepList = new ListTag();
        for (NpcInteractionStep step : interactionSteps) {
            stepList.add(step.toNbt());
        }
        nbt.m_128365_("InteractionSteps", stepList);
        nbt.m_128359_("DialogueStartPageId", dialogueStartPageId);
        ListTag dialogueList = new ListTag();
        for (NpcDialoguePage page : dialoguePages) {
            dialogueList.add(page.toNbt());
        }
        nbt.m_128365_("DialoguePages", dialogueList);
        nbt.m_128359_("AppearancePose", appearancePose.serializedName());
        // Equipment is stored as an item id and count per slot under the prefixes MainHand,
        // OffHand, Head, Chest, Legs and Feet.
        writeEquipmentSlot(nbt, "MainHand", EquipmentSlot.MAINHAND);
        writeEquipmentSlot(nbt, "OffHand", EquipmentSlot.OFFHAND);
        writeEquipmentSlot(nbt, "Head", EquipmentSlot.HEAD);
        writeEquipmentSlot(nbt, "Chest", EquipmentSlot.CHEST);
        writeEquipmentSlot(nbt, "Legs", EquipmentSlot.LEGS);
        writeEquipmentSlot(nbt, "Feet", EquipmentSlot.FEET);
        // Empty snapshots are left out, and m_7378_ turns a missing key back into an empty tag, so
        // an unused slot stays unused after a save and reload.
        if (!defaultProfileSnapshot.m_128456_()) nbt.m_128365_("DefaultProfileSnapshot", defaultProfileSnapshot.m_6426_());
        if (!dayProfileSnapshot.m_128456_()) nbt.m_128365_("DayProfileSnapshot", dayProfileSnapshot.m_6426_());
        if (!nightProfileSnapshot.m_128456_()) nbt.m_128365_("NightProfileSnapshot", nightProfileSnapshot.m_6426_());
    }

    /**
     * Reads each key with a default and applies the same clamps the setters use, so missing or
     * out-of-range stored values come back within the allowed ranges.
     */
    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        this.npcName = nbt.m_128461_("NpcName");
        this.setTitleRaw(nbt.m_128461_("TitleRaw"));
        this.setSubtitleRaw(nbt.m_128461_("SubtitleRaw"));
        this.f_19804_.m_135381_(SKIN_NICK, nbt.m_128461_("SkinNick"));
        this.f_19804_.m_135381_(SKIN_UUID, nbt.m_128461_("SkinUuid"));
        this.f_19804_.m_135381_(SKIN_TEXTURE_VALUE, nbt.m_128461_("SkinTextureValue"));
        this.f_19804_.m_135381_(SKIN_TEXTURE_SIGNATURE, nbt.m_128461_("SkinTextureSignature"));
        // Falls back to true when the key is absent, matching m_8097_.
        this.f_19804_.m_135381_(ONLY_PLAYERS, nbt.m_128441_("OnlyPlayers") ? nbt.m_128471_("OnlyPlayers") : true);
        this.f_19804_.m_135381_(REQUIRED_PERMISSION, nbt.m_128441_("RequiredPermission") ? nbt.m_128461_("RequiredPermission") : "none");
        this.lookMode = nbt.m_128441_("LookMode") ? NpcLookMode.fromString(nbt.m_128461_("LookMode")) : NpcLookMode.STATIC;
        this.lookRange = nbt.m_128441_("LookRange") ? Math.max(1.0F, nbt.m_128457_("LookRange")) : 6.0F;
        this.aiMode = nbt.m_128441_("AiMode") ? NpcAiMode.fromString(nbt.m_128461_("AiMode")) : NpcAiMode.STATIC;
        this.aiRange = nbt.m_128441_("AiRange") ? Math.max(2.0F, nbt.m_128457_("AiRange")) : 8.0F;
        // getSafeAiSpeed runs before clamp because clamp lets NaN through. For example, a stored
        // NaN becomes 0.18, while a stored 5.0 becomes 0.80.
        this.aiSpeed = nbt.m_128441_("AiSpeed") ? clamp(getSafeAiSpeed(nbt.m_128457_("AiSpeed")), 0.02F, 0.80F) : 0.18F;
        this.aiRadius = nbt.m_128441_("AiRadius") ? Math.max(1.0F, nbt.m_128457_("AiRadius")) : 4.0F;
        this.aiStopDistance = nbt.m_128441_("AiStopDistance") ? clamp(nbt.m_128457_("AiStopDistance"), 0.60F, 8.0F) : 1.8F;
        this.aiTeleportDistance = nbt.m_128441_("AiTeleportDistance") ? clamp(nbt.m_128457_("AiTeleportDistance"), 4.0F, 64.0F) : 18.0F;
        this.aiGreetingMessageRaw = nbt.m_128441_("AiGreetingMessageRaw") ? nbt.m_128461_("AiGreetingMessageRaw") : "";
        this.aiGreetingEmoteName = nbt.m_128441_("AiGreetingEmoteName") ? nbt.m_128461_("AiGreetingEmoteName") : "";
        this.aiGreetingCooldown = nbt.m_128441_("AiGreetingCooldown") ? Math.max(0, nbt.m_128451_("AiGreetingCooldown")) : 140;
        this.aiAmbientEmoteName = nbt.m_128441_("AiAmbientEmoteName") ? nbt.m_128461_("AiAmbientEmoteName") : "";
        this.aiAmbientEmoteInterval = nbt.m_128441_("AiAmbientEmoteInterval") ? Math.max(20, nbt.m_128451_("AiAmbientEmoteInterval")) : 180;
        this.aiWaypoints.clear();
        ListTag aiWaypointsNbt = nbt.m_128437_("AiWaypoints", 10);
        for (int index = 0; index < aiWaypointsNbt.size(); index++) {
            this.aiWaypoints.add(NpcWaypoint.fromNbt(aiWaypointsNbt.m_128728_(index)));
        }
        // floorMod keeps the saved index inside the loaded list. Index 5 with 3 waypoints resumes
        // at 2, and index -1 also resumes at 2.
        this.aiWaypointIndex = this.aiWaypoints.isEmpty() ? 0 :
                Math.floorMod(nbt.m_128441_("AiWaypointIndex") ? nbt.m_128451_("AiWaypointIndex") : 0, this.aiWaypoints.size());
        this.aiWaypointWaitTicks = Math.max(0, nbt.m_128441_("AiWaypointWaitTicks") ? nbt.m_128451_("AiWaypointWaitTicks") : 0);
        this.aiHomeSet = nbt.m_128441_("AiHomeSet") && nbt.m_128471_("AiHomeSet");
        // Without a saved home the current coordinates are copied, but aiHomeSet stays false.
        // getAiHomePos therefore keeps following the NPC until setAiHomeToCurrentPos runs from
        // m_8119_ or tickAiBehavior.
        if (this.aiHomeSet) {
            this.aiHomeX = nbt.m_128459_("AiHomeX");
            this.aiHomeY = nbt.m_128459_("AiHomeY");
            this.aiHomeZ = nbt.m_128459_("AiHomeZ");
        } else {
            this.aiHomeX = m_20185_();
            this.aiHomeY = m_20186_();
            this.aiHomeZ = m_20189_();
        }
        // Transient AI state is reset: a new wander target is picked, the next nearest player
        // counts as a new focus and may be greeted, and the ambient emote may fire immediately.
        this.aiMoveTargetSet = false;
        this.lastAiFocusedPlayerUuid = null;
        this.lastAiAmbientEmoteTick = Long.MIN_VALUE / 4L;
        this.clickMessageRaw = nbt.m_128441_("ClickMessageRaw") ? nbt.m_128461_("ClickMessageRaw") : "";
        this.clickMessageMode = nbt.m_128441_("ClickMessageMode") ? NpcMessageMode.fromString(nbt.m_128461_("ClickMessageMode")) : NpcMessageMode.CHAT;
        this.clickSoundId = nbt.m_128441_("ClickSoundId") ? nbt.m_128461_("ClickSoundId") : "";
        this.clickSoundVolume = nbt.m_128441_("ClickSoundVolume") ? Math.max(0.0F, nbt.m_128457_("ClickSoundVolume")) : 1.0F;
        this.clickSoundPitch = nbt.m_128441_("ClickSoundPitch") ? Math.max(0.0F, nbt.m_128457_("ClickSoundPitch")) : 1.0F;

        this.f_19804_.m_135381_(CLICK_EMOTE_ENABLED, nbt.m_128471_("ClickEmoteEnabled"));
        this.f_19804_.m_135381_(CLICK_EMOTE_NAME, nbt.m_128461_("ClickEmoteName"));
        this.f_19804_.m_135381_(NEAR_EMOTE_ENABLED, nbt.m_128471_("NearEmoteEnabled"));
        this.f_19804_.m_135381_(NEAR_EMOTE_NAME, nbt.m_128461_("NearEmoteName"));
        this.f_19804_.m_135381_(NEAR_RADIUS, nbt.m_128441_("NearRadius") ? nbt.m_128457_("NearRadius") : 4.0F);
        this.f_19804_.m_135381_(CLICK_COOLDOWN, nbt.m_128441_("ClickCooldown") ? nbt.m_128451_("ClickCooldown") : 10);
        this.f_19804_.m_135381_(NEAR_COOLDOWN, nbt.m_128441_("NearCooldown") ? nbt.m_128451_("NearCooldown") : 40);
        // A missing AllowDamage key falls back to the mod config, not to the false used in
        // m_8097_.
        this.f_19804_.m_135381_(ALLOW_DAMAGE, nbt.m_128441_("AllowDamage") ? nbt.m_128471_("AllowDamage") : NpcPremiumMod.getConfig().allowNpcDamage);

        clickActions.clear();
        ListTag actions = nbt.m_128437_("ClickActions", 10);
        for (int i = 0; i < actions.size(); i++) {
            clickActions.add(NpcClickAction.fromNbt(actions.m_128728_(i)));
        }
        interactionConditions.clear();
        ListTag conditionList = nbt.m_128437_("InteractionConditions", 10);
        for (int i = 0; i < conditionList.size(); i++) {
            interactionConditions.add(NpcCondition.fromNbt(conditionList.m_128728_(i)));
        }
        interactionSteps.clear();
        ListTag stepList = nbt.m_128437_("InteractionSteps", 10);
        for (int i = 0; i < stepList.size(); i++) {
            interactionSteps.add(NpcInteractionStep.fromNbt(stepList.m_128728_(i)));
        }
        this.dialogueStartPageId = nbt.m_128461_("DialogueStartPageId");
        dialoguePages.clear();
        ListTag dialogueList = nbt.m_128437_("DialoguePages", 10);
        for (int i = 0; i < dialogueList.size(); i++) {
            dialoguePages.add(NpcDialoguePage.fromNbt(dialogueList.m_128728_(i)));
        }
        // An unknown pose string goes through NpcAppearancePose.fromString. A missing key means
        // STANDING.
        this.appearancePose = nbt.m_128441_("AppearancePose") ? NpcAppearancePose.fromString(nbt.m_128461_("AppearancePose")) : NpcAppearancePose.STANDING;
        // Each slot is overwritten, including with an empty stack when its key is missing, so
        // stale equipment does not survive a load.
        readEquipmentSlot(nbt, "MainHand", EquipmentSlot.MAINHAND);
        readEquipmentSlot(nbt, "OffHand", EquipmentSlot.OFFHAND);
        readEquipmentSlot(nbt, "Head", EquipmentSlot.HEAD);
        readEquipmentSlot(nbt, "Chest", EquipmentSlot.CHEST);
        readEquipmentSlot(nbt, "Legs", EquipmentSlot.LEGS);
        readEquipmentSlot(nbt, "Feet", EquipmentSlot.FEET);
        this.defaultProfileSnapshot = nbt.m_128425_("DefaultProfileSnapshot", 10) ? nbt.m_128469_("DefaultProfileSnapshot").m_6426_() : new CompoundTag();
        this.dayProfileSnapshot = nbt.m_128425_("DayProfileSnapshot", 10) ? nbt.m_128469_("DayProfileSnapshot").m_6426_() : new CompoundTag();
        this.nightProfileSnapshot = nbt.m_128425_("NightProfileSnapshot", 10) ? nbt.m_128469_("NightProfileSnapshot").m_6426_() : new CompoundTag();
        // Clearing the slot makes tickScheduledProfiles apply the matching snapshot on the next
        // m_8119_ call. Whenever any snapshot exists, that replaces the live settings just loaded.
        this.activeProfileSlot = null;
        // Re-applies four of the flags set in the constructor once everything else is loaded.
        this.m_21530_();
        this.m_21557_(true);
        m_20242_(true);
        m_20340_(true);
    }

    public String getNpcName() {
        return npcName;
    }

    /**
     * Trims the name and turns null into blank. A blank name makes ensureGeneratedIdentity
     * allocate a generated one on the next m_8119_ call.
     */
    public void setNpcName(String npcName) {
        this.npcName = npcName == null ? "" : npcName.trim();
    }

    /**
     * Compares both sides after NpcIndexState.normalizeName, so name matching follows the index's
     * normalisation.
     */
    public boolean hasNpcName(String npcName) {
        return NpcIndexState.normalizeName(this.npcName).equals(NpcIndexState.normalizeName(npcName));
    }

    public String getTitleRaw() {
        return titleRaw;
    }

    /**
     * Null becomes empty. The parsed component goes to m_6593_, and m_20340_(true) is re-applied
     * on every call.
     */
    public void setTitleRaw(String titleRaw) {
        this.titleRaw = titleRaw == null ? "" : titleRaw;
        this.m_6593_(LegacyTextParser.parse(this.titleRaw));
        this.m_20340_(true);
    }

    public String getSubtitleRaw() {
        return this.f_19804_.m_135370_(SUBTITLE_RAW);
    }

    /**
     * Writes the synced raw text and empties the cache; parsing happens lazily in getSubtitleText.
     */
    public void setSubtitleRaw(String subtitleRaw) {
        this.f_19804_.m_135381_(SUBTITLE_RAW, subtitleRaw == null ? "" : subtitleRaw);
        this.cachedSubtitleRaw = "";
        this.cachedSubtitleText = Component.m_237119_();
    }

    /**
     * Parses only when the synced raw string differs from the cached one. For example, repeated
     * reads of "&aHi" parse once until the subtitle changes.
     */
    public Component getSubtitleText() {
        String raw = getSubtitleRaw();
        if (!raw.equals(cachedSubtitleRaw)) {
            cachedSubtitleRaw = raw;
            cachedSubtitleText = LegacyTextParser.parse(raw);
        }
        return cachedSubtitleText;
    }

    public String getSkinNick() {
        return this.f_19804_.m_135370_(SKIN_NICK);
    }

    /**
     * Applies whatever NpcSkinResolver returns even when no texture was found; the return value
     * only reports whether a texture was resolved.
     */
    public boolean setSkinFromNickname(MinecraftServer server, String nickname) {
        NpcSkinResolver.ResolvedSkin resolved = NpcSkinResolver.resolve(server, nickname);
        applyResolvedSkin(resolved);
        return resolved.resolvedTexture();
    }

    /**
     * With all four values blank, createSkinProfile produces a profile with the entity's own UUID
     * and no textures property.
     */
    public void clearSkin() {
        this.f_19804_.m_135381_(SKIN_NICK, "");
        this.f_19804_.m_135381_(SKIN_UUID, "");
        this.f_19804_.m_135381_(SKIN_TEXTURE_VALUE, "");
        this.f_19804_.m_135381_(SKIN_TEXTURE_SIGNATURE, "");
    }

    /**
     * The profile UUID comes from the stored skin UUID, falling back to the entity's own UUID. The
     * name falls back to the skin nick, then the NPC name, then the mod name.
     */
    public GameProfile createSkinProfile() {
        UUID resolvedUuid = parseSkinUuid();
        String resolvedName = getSkinNick().isBlank() ? npcName : getSkinNick();
        GameProfile profile = new GameProfile(resolvedUuid, resolvedName.isBlank() ? NpcPremiumMod.MOD_NAME : resolvedName);

        String textureValue = this.f_19804_.m_135370_(SKIN_TEXTURE_VALUE);
        // The textures property is added only when a texture value exists. A blank signature
        // produces an unsigned property, and any other signature produces a signed one.
        if (!textureValue.isBlank()) {
            String signature = this.f_19804_.m_135370_(SKIN_TEXTURE_SIGNATURE);
            if (signature.isBlank()) {
                profile.getProperties().put("textures", new Property("textures", textureValue));
            } else {
                profile.getProperties().put("textures", new Property("textures", textureValue, signature));
            }
        }

        return profile;
    }

    public boolean onlyPlayers() {
        return this.f_19804_.m_135370_(ONLY_PLAYERS);
    }

    public void setOnlyPlayers(boolean onlyPlayers) {
        this.f_19804_.m_135381_(ONLY_PLAYERS, onlyPlayers);
    }

    public String getRequiredPermission() {
        return this.f_19804_.m_135370_(REQUIRED_PERMISSION);
    }

    /**
     * Null or blank input becomes "none"; any other value is trimmed.
     */
    public void setRequiredPermission(String permissionNode) {
        String normalized = permissionNode == null || permissionNode.isBlank() ? "none" : permissionNode.trim();
        this.f_19804_.m_135381_(REQUIRED_PERMISSION, normalized);
    }

    public NpcLookMode getLookMode() {
        return lookMode;
    }

    public void setLookMode(NpcLookMode lookMode) {
        this.lookMode = lookMode == null ? NpcLookMode.STATIC : lookMode;
    }

    public float getLookRange() {
        return lookRange;
    }

    /**
     * Stores at least 1, which is also the floor applied when loading.
     */
    public void setLookRange(float lookRange) {
        this.lookRange = Math.max(1.0F, lookRange);
    }

    public NpcAiMode getAiMode() {
        return aiMode;
    }

    /**
     * Changing mode drops any wander target and, if no home was set, anchors home at the current
     * position so the new mode has a reference point.
     */
    public void setAiMode(NpcAiMode aiMode) {
        this.aiMode = aiMode == null ? NpcAiMode.STATIC : aiMode;
        this.aiMoveTargetSet = false;
        if (!this.aiHomeSet) {
            setAiHomeToCurrentPos();
        }
    }

    public float getAiRange() {
        return aiRange;
    }

    public void setAiRange(float aiRange) {
        this.aiRange = Math.max(2.0F, aiRange);
    }

    public float getAiSpeed() {
        return aiSpeed;
    }

    /**
     * NaN or infinite input becomes 0.18 before clamping to the 0.02 to 0.80 range.
     */
    public void setAiSpeed(float aiSpeed) {
        this.aiSpeed = clamp(getSafeAiSpeed(aiSpeed), 0.02F, 0.80F);
    }

    public float getAiRadius() {
        return aiRadius;
    }

    public void setAiRadius(float aiRadius) {
        this.aiRadius = Math.max(1.0F, aiRadius);
    }

    public float getAiStopDistance() {
        return aiStopDistance;
    }

    /**
     * Clamped to 0.6 to 8, the same range the loaders apply.
     */
    public void setAiStopDistance(float aiStopDistance) {
        this.aiStopDistance = clamp(aiStopDistance, 0.60F, 8.0F);
    }

    public float getAiTeleportDistance() {
        return aiTeleportDistance;
    }

    /**
     * Clamped to 4 to 64; maybeSnapBackHome compares horizontal distance from home against this
     * value.
     */
    public void setAiTeleportDistance(float aiTeleportDistance) {
        this.aiTeleportDistance = clamp(aiTeleportDistance, 4.0F, 64.0F);
    }

    public String getAiGreetingMessageRaw() {
        return aiGreetingMessageRaw;
    }

    public boolean hasAiGreetingMessage() {
        return !aiGreetingMessageRaw.isBlank();
    }

    /**
     * Stored untrimmed. hasAiGreetingMessage treats text that is only whitespace as absent.
     */
    public void setAiGreetingMessage(String aiGreetingMessageRaw) {
        this.aiGreetingMessageRaw = aiGreetingMessageRaw == null ? "" : aiGreetingMessageRaw;
    }

    public void clearAiGreetingMessage() {
        this.aiGreetingMessageRaw = "";
    }

    public String getAiGreetingEmoteName() {
        return aiGreetingEmoteName;
    }

    public boolean hasAiGreetingEmote() {
        return !aiGreetingEmoteName.isBlank();
    }

    public void setAiGreetingEmoteName(String aiGreetingEmoteName) {
        this.aiGreetingEmoteName = aiGreetingEmoteName == null ? "" : aiGreetingEmoteName.trim();
    }

    public int getAiGreetingCooldown() {
        return aiGreetingCooldown;
    }

    /**
     * Negative values become 0, which disables the per-player greeting wait.
     */
    public void setAiGreetingCooldown(int aiGreetingCooldown) {
        this.aiGreetingCooldown = Math.max(0, aiGreetingCooldown);
    }

    public String getAiAmbientEmoteName() {
        return aiAmbientEmoteName;
    }

    public boolean hasAiAmbientEmote() {
        return !aiAmbientEmoteName.isBlank();
    }

    public void setAiAmbientEmoteName(String aiAmbientEmoteName) {
        this.aiAmbientEmoteName = aiAmbientEmoteName == null ? "" : aiAmbientEmoteName.trim();
    }

    public int getAiAmbientEmoteInterval() {
        return aiAmbientEmoteInterval;
    }

    /**
     * Values below 20 ticks are raised to 20.
     */
    public void setAiAmbientEmoteInterval(int aiAmbientEmoteInterval) {
        this.aiAmbientEmoteInterval = Math.max(20, aiAmbientEmoteInterval);
    }

    /**
     * Returns a read-only view; changes must go through the add, update and remove methods so the
     * index stays valid.
     */
    public List<NpcWaypoint> getAiWaypoints() {
        return Collections.unmodifiableList(aiWaypoints);
    }

    public int getAiWaypointIndex() {
        return aiWaypointIndex;
    }

    /**
     * Null is ignored. The first waypoint added resets the index to 0 so the patrol starts there.
     */
    public void addAiWaypoint(Vec3 waypoint) {
        if (waypoint == null) {
            return;
        }
        aiWaypoints.add(NpcWaypoint.basic(waypoint));
        if (aiWaypoints.size() == 1) {
            aiWaypointIndex = 0;
        }
    }

    /**
     * Replaces a waypoint in place without touching the index or wait counter. Returns false for
     * an index out of range or a null waypoint.
     */
    public boolean updateAiWaypoint(int zeroBasedIndex, NpcWaypoint waypoint) {
        if (zeroBasedIndex < 0 || zeroBasedIndex >= aiWaypoints.size() || waypoint == null) {
            return false;
        }
        aiWaypoints.set(zeroBasedIndex, waypoint);
        return true;
    }

    /**
     * After removal the index is wrapped with floorMod. With three waypoints and index 2, removing
     * any one leaves two and the index becomes 0. Removing an entry before the current one leaves
     * the index on the waypoint that followed the current one.
     */
    public boolean removeAiWaypoint(int zeroBasedIndex) {
        if (zeroBasedIndex < 0 || zeroBasedIndex >= aiWaypoints.size()) {
            return false;
        }
        aiWaypoints.remove(zeroBasedIndex);
        if (aiWaypoints.isEmpty()) {
            aiWaypointIndex = 0;
        } else {
            aiWaypointIndex = Math.floorMod(aiWaypointIndex, aiWaypoints.size());
        }
        return true;
    }

    /**
     * Also clears the pause counter, so a new route does not start in the middle of a wait.
     */
    public void clearAiWaypoints() {
        aiWaypoints.clear();
        aiWaypointIndex = 0;
        aiWaypointWaitTicks = 0;
    }

    /**
     * With no home set, the live position is returned, so distance-to-home checks read zero until
     * a home exists.
     */
    public Vec3 getAiHomePos() {
        if (!aiHomeSet) {
            return this.m_20182_();
        }
        return new Vec3(aiHomeX, aiHomeY, aiHomeZ);
    }

    /**
     * Null is ignored. Setting a home clears the wander target so tickWanderAi picks one around
     * the new home.
     */
    public void setAiHome(Vec3 aiHome) {
        if (aiHome == null) {
            return;
        }
        aiHomeX = aiHome.f_82479_;
        aiHomeY = aiHome.f_82480_;
        aiHomeZ = aiHome.f_82481_;
        aiHomeSet = true;
        aiMoveTargetSet = false;
    }

    public void setAiHomeToCurrentPos() {
        setAiHome(this.m_20182_());
    }

    public boolean hasClickMessage() {
        return !clickMessageRaw.isBlank();
    }

    public String getClickMessageRaw() {
        return clickMessageRaw;
    }

    public NpcMessageMode getClickMessageMode() {
        return clickMessageMode;
    }

    /**
     * Null text becomes empty and a null mode becomes CHAT.
     */
    public void setClickMessage(String clickMessageRaw, NpcMessageMode clickMessageMode) {
        this.clickMessageRaw = clickMessageRaw == null ? "" : clickMessageRaw;
        this.clickMessageMode = clickMessageMode == null ? NpcMessageMode.CHAT : clickMessageMode;
    }

    public void clearClickMessage() {
        this.clickMessageRaw = "";
        this.clickMessageMode = NpcMessageMode.CHAT;
    }

    public boolean hasClickSound() {
        return !clickSoundId.isBlank();
    }

    public String getClickSoundId() {
        return clickSoundId;
    }

    public float getClickSoundVolume() {
        return clickSoundVolume;
    }

    public float getClickSoundPitch() {
        return clickSoundPitch;
    }

    /**
     * Trims the id and raises negative volume or pitch to 0.
     */
    public void setClickSound(String clickSoundId, float clickSoundVolume, float clickSoundPitch) {
        this.clickSoundId = clickSoundId == null ? "" : clickSoundId.trim();
        this.clickSoundVolume = Math.max(0.0F, clickSoundVolume);
        this.clickSoundPitch = Math.max(0.0F, clickSoundPitch);
    }

    public void clearClickSound() {
        this.clickSoundId = "";
        this.clickSoundVolume = 1.0F;
        this.clickSoundPitch = 1.0F;
    }

    public boolean isClickEmoteEnabled() {
        return this.f_19804_.m_135370_(CLICK_EMOTE_ENABLED);
    }

    public String getClickEmoteName() {
        return this.f_19804_.m_135370_(CLICK_EMOTE_NAME);
    }

    /**
     * A null name changes only the switch and keeps the stored name; any other name is trimmed.
     */
    public void setClickEmote(boolean enabled, String emoteName) {
        this.f_19804_.m_135381_(CLICK_EMOTE_ENABLED, enabled);
        if (emoteName != null) {
            this.f_19804_.m_135381_(CLICK_EMOTE_NAME, emoteName.trim());
        }
    }

    public boolean isNearEmoteEnabled() {
        return this.f_19804_.m_135370_(NEAR_EMOTE_ENABLED);
    }

    public String getNearEmoteName() {
        return this.f_19804_.m_135370_(NEAR_EMOTE_NAME);
    }

    public void setNearEmote(boolean enabled, String emoteName) {
        this.f_19804_.m_135381_(NEAR_EMOTE_ENABLED, enabled);
        if (emoteName != null) {
            this.f_19804_.m_135381_(NEAR_EMOTE_NAME, emoteName.trim());
        }
    }

    public float getNearRadius() {
        return this.f_19804_.m_135370_(NEAR_RADIUS);
    }

    /**
     * Stored at no less than 0.5. tickNearTrigger compares squared distances against the square of
     * this value.
     */
    public void setNearRadius(float nearRadius) {
        this.f_19804_.m_135381_(NEAR_RADIUS, Math.max(0.5F, nearRadius));
    }

    public int getClickCooldownTicks() {
        return this.f_19804_.m_135370_(CLICK_COOLDOWN);
    }

    /**
     * Negative cooldowns are stored as 0, which isCooldownReady treats as no wait.
     */
    public void setClickCooldownTicks(int cooldownTicks) {
        this.f_19804_.m_135381_(CLICK_COOLDOWN, Math.max(0, cooldownTicks));
    }

    public int getNearCooldownTicks() {
        return this.f_19804_.m_135370_(NEAR_COOLDOWN);
    }

    public void setNearCooldownTicks(int cooldownTicks) {
        this.f_19804_.m_135381_(NEAR_COOLDOWN, Math.max(0, cooldownTicks));
    }

    public boolean isDamageAllowed() {
        return this.f_19804_.m_135370_(ALLOW_DAMAGE);
    }

    public void setDamageAllowed(boolean allowDamage) {
        this.f_19804_.m_135381_(ALLOW_DAMAGE, allowDamage);
    }

    public String getActiveEmoteName() {
        return this.f_19804_.m_135370_(ACTIVE_EMOTE_NAME);
    }

    public int getActiveEmoteSequence() {
        return this.f_19804_.m_135370_(ACTIVE_EMOTE_SEQUENCE);
    }

    /**
     * Null or blank names are ignored, so an unset emote name on any trigger path sends nothing to
     * clients.
     */
    public void triggerNpcEmote(String emoteName) {
        String normalized = emoteName == null ? "" : emoteName.trim();
        if (normalized.isBlank()) {
            return;
        }
        this.f_19804_.m_135381_(ACTIVE_EMOTE_NAME, normalized);
        // Bumping the sequence lets clients replay the same emote name
        this.f_19804_.m_135381_(ACTIVE_EMOTE_SEQUENCE, this.f_19804_.m_135370_(ACTIVE_EMOTE_SEQUENCE) + 1);
    }

    public List<NpcClickAction> getClickActions() {
        return Collections.unmodifiableList(clickActions);
    }

    /**
     * No check for a blank command here; executeAction skips actions whose command is blank when
     * they run.
     */
    public void addClickAction(NpcActionMode mode, String command) {
        clickActions.add(new NpcClickAction(mode, command));
    }

    public boolean removeClickAction(int zeroBasedIndex) {
        if (zeroBasedIndex < 0 || zeroBasedIndex >= clickActions.size()) {
            return false;
        }
        clickActions.remove(zeroBasedIndex);
        return true;
    }

    public void clearClickActions() {
        clickActions.clear();
    }

    public List<NpcCondition> getInteractionConditions() {
        return Collections.unmodifiableList(interactionConditions);
    }

    /**
     * Null conditions are ignored, so the list never holds null.
     */
    public void addInteractionCondition(NpcCondition condition) {
        if (condition == null) {
            return;
        }
        interactionConditions.add(condition);
    }

    public boolean removeInteractionCondition(int zeroBasedIndex) {
        if (zeroBasedIndex < 0 || zeroBasedIndex >= interactionConditions.size()) {
            return false;
        }
        interactionConditions.remove(zeroBasedIndex);
        return true;
    }

    public void clearInteractionConditions() {
        interactionConditions.clear();
    }

    public List<NpcInteractionStep> getInteractionSteps() {
        return Collections.unmodifiableList(interactionSteps);
    }

    public void addInteractionStep(NpcInteractionStep step) {
        if (step == null) {
            return;
        }
        interactionSteps.add(step);
    }

    public boolean removeInteractionStep(int zeroBasedIndex) {
        if (zeroBasedIndex < 0 || zeroBasedIndex >= interactionSteps.size()) {
            return false;
        }
        interactionSteps.remove(zeroBasedIndex);
        return true;
    }

    public void clearInteractionSteps() {
        interactionSteps.clear();
    }

    public String getDialogueStartPageId() {
        return dialogueStartPageId;
    }

    public void setDialogueStartPageId(String dialogueStartPageId) {
        this.dialogueStartPageId = dialogueStartPageId == null ? "" : dialogueStartPageId.trim();
    }

    public List<NpcDialoguePage> getDialoguePages() {
        return Collections.unmodifiableList(dialoguePages);
    }

    /**
     * Trims the request, compares ignoring case and returns the first match, or null. When two
     * pages share an id, only the first can be reached.
     */
    public NpcDialoguePage getDialoguePage(String pageId) {
        String normalized = pageId == null ? "" : pageId.trim();
        for (NpcDialoguePage page : dialoguePages) {
            if (page.id().equalsIgnoreCase(normalized)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Returns the matching page when one exists; otherwise it appends a new page with empty text
     * and returns that.
     */
    public NpcDialoguePage getOrCreateDialoguePage(String pageId) {
        NpcDialoguePage existing = getDialoguePage(pageId);
        if (existing != null) {
            return existing;
        }
        // A new page stores the id trimmed.
        NpcDialoguePage created = new NpcDialoguePage(pageId, "");
        dialoguePages.add(created);
        return created;
    }

    /**
     * Removes the first matching page and clears the start id when it named that page.
     */
    public boolean removeDialoguePage(String pageId) {
        NpcDialoguePage existing = getDialoguePage(pageId);
        if (existing == null) {
            return false;
        }
        dialoguePages.remove(existing);
        if (dialogueStartPageId.equalsIgnoreCase(pageId)) {
            dialogueStartPageId = "";
        }
        return true;
    }

    /**
     * Also clears the start id, so clicks fall back to the normal click output.
     */
    public void clearDialoguePages() {
        dialoguePages.clear();
        dialogueStartPageId = "";
    }

    public NpcAppearancePose getAppearancePose() {
        return appearancePose;
    }

    /**
     * Null becomes STANDING. m_20260_ is updated at once instead of waiting for the next m_8119_
     * call.
     */
    public void setAppearancePose(NpcAppearancePose appearancePose) {
        this.appearancePose = appearancePose == null ? NpcAppearancePose.STANDING : appearancePose;
        m_20260_(this.appearancePose == NpcAppearancePose.SNEAKING);
    }

    /**
     * Rejects a null slot or item and Items.f_41852_. A count below 1 is raised to 1; no upper
     * limit is applied here.
     */
    public boolean equipAppearanceItem(EquipmentSlot slot, Item item, int count) {
        if (slot == null || item == null || item == Items.f_41852_) {
            return false;
        }
        this.m_8061_(slot, new ItemStack(item, Math.max(1, count)));
        return true;
    }

    /**
     * Puts ItemStack.f_41583_ in the slot, the same value readEquipmentSlot uses when an entry is
     * missing.
     */
    public void clearAppearanceItem(EquipmentSlot slot) {
        if (slot == null) {
            return;
        }
        this.m_8061_(slot, ItemStack.f_41583_);
    }

    /**
     * Captures the current live configuration into the slot, replacing any earlier snapshot there.
     * The active slot is not changed.
     */
    public void saveProfileSnapshot(NpcProfileSlot slot) {
        if (slot == null) {
            return;
        }
        CompoundTag snapshot = writeConfigurationSnapshot();
        switch (slot) {
            case DEFAULT -> defaultProfileSnapshot = snapshot;
            case DAY -> dayProfileSnapshot = snapshot;
            case NIGHT -> nightProfileSnapshot = snapshot;
        }
    }

    /**
     * A slot counts as present only when its tag is not empty.
     */
    public boolean hasProfileSnapshot(NpcProfileSlot slot) {
        if (slot == null) {
            return false;
        }
        return !(switch (slot) {
            case DEFAULT -> defaultProfileSnapshot;
            case DAY -> dayProfileSnapshot;
            case NIGHT -> nightProfileSnapshot;
        }).m_128456_();
    }

    /**
     * Empties the slot and, when it was the active one, clears the active marker so the next
     * schedule check can choose another snapshot. The live settings stay as they are.
     */
    public void clearProfileSnapshot(NpcProfileSlot slot) {
        if (slot == null) {
            return;
        }
        switch (slot) {
            case DEFAULT -> defaultProfileSnapshot = new CompoundTag();
            case DAY -> dayProfileSnapshot = new CompoundTag();
            case NIGHT -> nightProfileSnapshot = new CompoundTag();
        }
        if (activeProfileSlot == slot) {
            activeProfileSlot = null;
        }
    }

    /**
     * An empty slot does nothing and leaves activeProfileSlot unchanged. Otherwise the live
     * configuration is overwritten and the slot marked active, which keeps tickScheduledProfiles
     * from re-applying it every tick.
     */
    public void applyProfileSnapshot(NpcProfileSlot slot) {
        if (slot == null) {
            return;
        }
        CompoundTag snapshot = switch (slot) {
            case DEFAULT -> defaultProfileSnapshot;
            case DAY -> dayProfileSnapshot;
            case NIGHT -> nightProfileSnapshot;
        };
        if (snapshot.m_128456_()) {
            return;
        }
        applyConfigurationSnapshot(snapshot);
        activeProfileSlot = slot;
    }

    /**
     * Copies every setting except npcName, mostly through the setters, so their clamps and null
     * handling apply. Waypoints, conditions, steps and dialogue pages are rebuilt from their NBT
     * form. The home becomes the other NPC's home, or its current position when it has none, and
     * is then marked as set here.
     */
    public void copyConfigurationFrom(NpcEntity other) {
        this.setTitleRaw(other.getTitleRaw());
        this.setSubtitleRaw(other.getSubtitleRaw());
        this.f_19804_.m_135381_(SKIN_NICK, other.f_19804_.m_135370_(SKIN_NICK));
        this.f_19804_.m_135381_(SKIN_UUID, other.f_19804_.m_135370_(SKIN_UUID));
        this.f_19804_.m_135381_(SKIN_TEXTURE_VALUE, other.f_19804_.m_135370_(SKIN_TEXTURE_VALUE));
        this.f_19804_.m_135381_(SKIN_TEXTURE_SIGNATURE, other.f_19804_.m_135370_(SKIN_TEXTURE_SIGNATURE));
        this.setOnlyPlayers(other.onlyPlayers());
        this.setRequiredPermission(other.getRequiredPermission());
        this.setLookMode(other.getLookMode());
        this.setLookRange(other.getLookRange());
        this.setAiMode(other.getAiMode());
        this.setAiRange(other.getAiRange());
        this.setAiSpeed(other.getAiSpeed());
        this.setAiRadius(other.getAiRadius());
        this.setAiStopDistance(other.getAiStopDistance());
        this.setAiTeleportDistance(other.getAiTeleportDistance());
        this.setAiGreetingMessage(other.getAiGreetingMessageRaw());
        this.setAiGreetingEmoteName(other.getAiGreetingEmoteName());
        this.setAiGreetingCooldown(other.getAiGreetingCooldown());
        this.setAiAmbientEmoteName(other.getAiAmbientEmoteName());
        this.setAiAmbientEmoteInterval(other.getAiAmbientEmoteInterval());
        this.clearAiWaypoints();
        for (NpcWaypoint waypoint : other.getAiWaypoints()) {
            aiWaypoints.add(NpcWaypoint.fromNbt(waypoint.toNbt()));
        }
        this.setAiHome(other.getAiHomePos());
        this.setClickMessage(other.getClickMessageRaw(), other.getClickMessageMode());
        this.setClickSound(other.getClickSoundId(), other.getClickSoundVolume(), other.getClickSoundPitch());
        this.setClickEmote(other.isClickEmoteEnabled(), other.getClickEmoteName());
        this.setNearEmote(other.isNearEmoteEnabled(), other.getNearEmoteName());
        this.setNearRadius(other.getNearRadius());
        this.setClickCooldownTicks(other.getClickCooldownTicks());
        this.setNearCooldownTicks(other.getNearCooldownTicks());
        this.setDamageAllowed(other.isDamageAllowed());
        this.clearClickActions();
        for (NpcClickAction action : other.clickActions) {
            this.addClickAction(action.mode(), action.command());
        }
        this.clearInteractionConditions();
        for (NpcCondition condition : other.interactionConditions) {
            this.addInteractionCondition(NpcCondition.fromNbt(condition.toNbt()));
        }
        this.clearInteractionSteps();
        for (NpcInteractionStep step : other.interactionSteps) {
            this.addInteractionStep(NpcInteractionStep.fromNbt(step.toNbt()));
        }
        this.clearDialoguePages();
        this.dialogueStartPageId = other.dialogueStartPageId;
        for (NpcDialoguePage page : other.dialoguePages) {
            dialoguePages.add(NpcDialoguePage.fromNbt(page.toNbt()));
        }
        this.setAppearancePose(other.getAppearancePose());
        // Every equipment slot is overwritten, empty ones included, with the other NPC's stacks
        // passed through m_41777_.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_8061_(slot, other.m_6844_(slot).m_41777_());
        }
        // Snapshots are taken over and the active slot cleared, so the next schedule check applies
        // the copied snapshots on this NPC.
        this.defaultProfileSnapshot = other.defaultProfileSnapshot.m_6426_();
        this.dayProfileSnapshot = other.dayProfileSnapshot.m_6426_();
        this.nightProfileSnapshot = other.nightProfileSnapshot.m_6426_();
        this.activeProfileSlot = null;
    }

    /**
     * Sets yaw and pitch through m_146922_ and m_146926_, then writes pitch into f_19860_ and yaw
     * into f_19859_ and f_20883_ through f_20886_, so all of these agree after one call.
     */
    public void setNpcRotation(float yaw, float pitch) {
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.f_20885_ = yaw;
        this.f_20886_ = yaw;
    }

    public BlockPos getStandingBlockPos() {
        return BlockPos.m_274446_(this.m_20182_());
    }

    /**
     * Checks run in a fixed order: activation permission, then conditions, then the per-player
     * click cooldown. The two denials send a message to the action bar, while an active cooldown
     * returns silently. The cooldown is stamped only after a dialogue opens or the full click
     * output has run.
     */
    private void handleRightClick(ServerPlayer player) {
        if (!canPlayerActivate(player)) {
            player.m_240418_(Component.m_237110_("message.npcpremium.interact_denied", getRequiredPermission()), true);
            return;
        }
        if (!matchesInteractionConditions(player)) {
            player.m_240418_(Component.m_237113_("You do not meet this NPC interaction condition.")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }

        // Uses the server's tick count when a server is present and otherwise f_19797_;
        // tickAiPresenceEffects makes the same choice.
        long currentTick = this.m_20194_() == null ? this.f_19797_ : this.m_20194_().m_129921_();
        if (!isCooldownReady(clickCooldowns, player.m_20148_(), getClickCooldownTicks(), currentTick)) {
            return;
        }
        // A start page replaces the whole normal click output: the message, sound, steps, actions
        // and click emote are all skipped.
        if (!dialogueStartPageId.isBlank()) {
            openDialoguePage(player, dialogueStartPageId);
            clickCooldowns.put(player.m_20148_(), currentTick);
            return;
        }

        // Normal output order is message, sound, interaction steps, click actions, then the click
        // emote.
        sendClickMessage(player);
        playClickSound(player);
        for (NpcInteractionStep step : interactionSteps) {
            executeInteractionStep(player, step);
        }
        for (NpcClickAction action : clickActions) {
            executeAction(player, action);
        }

        if (isClickEmoteEnabled()) {
            triggerNpcEmote(getClickEmoteName());
        }
        clickCooldowns.put(player.m_20148_(), currentTick);
    }

    /**
     * Scans players that pass canPlayerActivate, including the permission check, and fires for
     * each one inside NEAR_RADIUS whose near cooldown is ready. Each such player triggers the
     * emote separately, so two players arriving together raise the sequence twice in one pass.
     * With a radius of 4, squared distances are compared against 16.
     */
    private void tickNearTrigger() {
        if (!(this.m_9236_() instanceof ServerLevel world) || this.m_20194_() == null) {
            return;
        }

        long currentTick = this.m_20194_().m_129921_();
        double squaredRadius = getNearRadius() * getNearRadius();

        for (ServerPlayer player : world.m_8795_(this::canPlayerActivate)) {
            if (this.m_20280_(player) > squaredRadius) {
                continue;
            }
            if (!isCooldownReady(nearCooldowns, player.m_20148_(), getNearCooldownTicks(), currentTick)) {
                continue;
            }

            triggerNpcEmote(getNearEmoteName());
            nearCooldowns.put(player.m_20148_(), currentTick);
        }
    }

    /**
     * Blank commands are skipped both before and after placeholder resolution. PLAYER mode runs
     * with the clicking player's m_20203_().m_81324_() source; every other mode uses
     * getConsoleSource and is logged when logConsoleActions is on.
     */
    private void executeAction(ServerPlayer player, NpcClickAction action) {
        if (action.command().isBlank() || this.m_20194_() == null || !(this.m_9236_() instanceof ServerLevel serverWorld)) {
            return;
        }

        String resolvedCommand = NpcCommandPlaceholders.resolve(action.command(), this, player);
        if (resolvedCommand.isBlank()) {
            return;
        }
        if (action.mode() == NpcActionMode.PLAYER) {
            this.m_20194_().m_129892_().m_230957_(player.m_20203_().m_81324_(), resolvedCommand);
        } else {
            if (NpcPremiumMod.getConfig().logConsoleActions) {
                NpcPremiumMod.LOGGER.info("NPC '{}' ejecuta como consola para {}: {}", npcName, player.m_7755_().getString(), resolvedCommand);
            }
            this.m_20194_().m_129892_().m_230957_(getConsoleSource(serverWorld), resolvedCommand);
        }
    }

    /**
     * Text step types resolve placeholders and skip a blank result. Without a server, or when the
     * level is not a ServerLevel, no step runs at all.
     */
    private void executeInteractionStep(ServerPlayer player, NpcInteractionStep step) {
        if (step == null || this.m_20194_() == null || !(this.m_9236_() instanceof ServerLevel serverWorld)) {
            return;
        }

        switch (step.type()) {
            case PLAYER_COMMAND -> {
                String resolvedCommand = NpcCommandPlaceholders.resolve(step.value(), this, player);
                if (!resolvedCommand.isBlank()) {
                    this.m_20194_().m_129892_().m_230957_(player.m_20203_().m_81324_(), resolvedCommand);
                }
            }
            case CONSOLE_COMMAND -> {
                String resolvedCommand = NpcCommandPlaceholders.resolve(step.value(), this, player);
                if (!resolvedCommand.isBlank()) {
                    this.m_20194_().m_129892_().m_230957_(getConsoleSource(serverWorld), resolvedCommand);
                }
            }
            case CHAT_MESSAGE -> {
                String resolvedMessage = NpcCommandPlaceholders.resolve(step.value(), this, player);
                if (!resolvedMessage.isBlank()) {
                    player.m_240418_(LegacyTextParser.parse(resolvedMessage), false);
                }
            }
            case ACTIONBAR_MESSAGE -> {
                String resolvedMessage = NpcCommandPlaceholders.resolve(step.value(), this, player);
                if (!resolvedMessage.isBlank()) {
                    player.m_240418_(LegacyTextParser.parse(resolvedMessage), true);
                }
            }
            // numberA is passed as the volume and numberB as the pitch, in the same positions
            // playClickSound uses. Ids that do not parse or are not registered are skipped.
            case SOUND -> {
                ResourceLocation identifier = ResourceLocation.m_135820_(step.value());
                if (identifier != null && BuiltInRegistries.f_256894_.m_7804_(identifier)) {
                    player.m_6330_(BuiltInRegistries.f_256894_.m_7745_(identifier), SoundSource.PLAYERS, (float) step.numberA(), (float) step.numberB());
                }
            }
            case EMOTE -> triggerNpcEmote(step.value());
            // Count is numberA truncated to an int and raised to at least 1, so 2.9 gives 2 and 0
            // gives 1. An unknown id ends the step with nothing given.
            case GIVE_ITEM -> {
                ResourceLocation identifier = ResourceLocation.m_135820_(step.value());
                if (identifier == null || !BuiltInRegistries.f_257033_.m_7804_(identifier)) {
                    return;
                }
                ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(identifier), Math.max(1, (int) step.numberA()));
                player.m_36356_(stack);
            }
            // Teleports within this NPC's level to numberA, numberB, numberC and keeps the
            // player's m_146908_ and m_146909_ values.
            case TELEPORT -> player.m_8999_(serverWorld, step.numberA(), step.numberB(), step.numberC(), player.m_146908_(), player.m_146909_());
        }
    }

    /**
     * Runs the waypoint's arrival command with the console source exactly as stored; no
     * placeholder resolution takes place here.
     */
    private void executeWaypointCommand(NpcWaypoint waypoint) {
        if (waypoint == null || waypoint.arrivalCommand().isBlank() || this.m_20194_() == null || !(this.m_9236_() instanceof ServerLevel serverWorld)) {
            return;
        }
        this.m_20194_().m_129892_().m_230957_(getConsoleSource(serverWorld), waypoint.arrivalCommand());
    }

    /**
     * An unknown page id does nothing. Sends a header with "[name] " followed by the parsed page
     * text, then one line per option whose label, when clicked, runs "/npcpremiumdialogue choose
     * <name> <page id> <n>". The number n is one-based (the first option shows [1]), while
     * chooseDialogueOption takes a zero-based index.
     */
    public void openDialoguePage(ServerPlayer player, String pageId) {
        NpcDialoguePage page = getDialoguePage(pageId);
        if (page == null) {
            return;
        }

        player.m_5661_(Component.m_237119_()
                .m_7220_(Component.m_237113_("[" + getNpcName() + "] ").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(LegacyTextParser.parse(page.textRaw())), false);

        for (int index = 0; index < page.options().size(); index++) {
            NpcDialogueOption option = page.options().get(index);
            MutableComponent optionText = Component.m_237113_("[" + (index + 1) + "] ")
                    .m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_(option.label())
                            .m_6270_(Style.f_131099_.m_131140_(ChatFormatting.GOLD)
                                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                            "/npcpremiumdialogue choose " + getNpcName() + " " + page.id() + " " + (index + 1)))));
            player.m_5661_(optionText, false);
        }
    }

    /**
     * Re-checks activation and conditions but not the click cooldown, so every option click is
     * evaluated afresh. Returns false for an unknown page or an index out of range; otherwise it
     * runs the option's step, if any, and then opens the next page, if one is named.
     */
    public boolean chooseDialogueOption(ServerPlayer player, String pageId, int zeroBasedOptionIndex) {
        if (!canPlayerActivate(player) || !matchesInteractionConditions(player)) {
            return false;
        }
        NpcDialoguePage page = getDialoguePage(pageId);
        if (page == null || zeroBasedOptionIndex < 0 || zeroBasedOptionIndex >= page.options().size()) {
            return false;
        }

        NpcDialogueOption option = page.options().get(zeroBasedOptionIndex);
        if (option.step() != null) {
            executeInteractionStep(player, option.step());
        }
        if (!option.nextPageId().isBlank()) {
            openDialoguePage(player, option.nextPageId());
        }
        return true;
    }

    /**
     * Stops at the first failing condition, so later conditions are not evaluated; a CHANCE
     * condition placed after a failing one is never rolled.
     */
    private boolean matchesInteractionConditions(ServerPlayer player) {
        if (interactionConditions.isEmpty()) {
            return true;
        }
        for (NpcCondition condition : interactionConditions) {
            if (!matchesInteractionCondition(player, condition)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesInteractionCondition(ServerPlayer player, NpcCondition condition) {
        return switch (condition.type()) {
            // Uses the same helper and admin level as canPlayerActivate, with the condition value
            // as the permission node.
            case PERMISSION -> NpcPermissionHelper.hasRequiredPermission(player, condition.value(), NpcPremiumMod.getConfig().adminPermissionLevel);
            // Only the m_21205_() stack is checked. An id that does not parse or is not registered
            // fails.
            case HOLDING_ITEM -> {
                ResourceLocation identifier = ResourceLocation.m_135820_(condition.value());
                yield identifier != null
                        && BuiltInRegistries.f_257033_.m_7804_(identifier)
                        && player.m_21205_().m_150930_(BuiltInRegistries.f_257033_.m_7745_(identifier));
            }
            // Compares the dimension id, ignoring case. A bare path means the minecraft namespace,
            // so "overworld" matches minecraft:overworld; an unparseable value never matches.
            case WORLD -> player.m_9236_().m_46472_().m_135782_().equals(ResourceLocation.m_135820_(condition.value().toLowerCase(Locale.ROOT)));
            case TIME -> {
                // Day spans ticks 0..12299 of the 24000-tick cycle
                long timeOfDay = player.m_9236_().m_46468_() % 24000L;
                boolean isDay = timeOfDay >= 0L && timeOfDay < 12300L;
                // Values other than "day" and "night" never pass. For example, a time of 13000
                // counts as night.
                yield switch (condition.value().toLowerCase()) {
                    case "day" -> isDay;
                    case "night" -> !isDay;
                    default -> false;
                };
            }
            // A value that does not parse counts as 100, and the result is clamped to 0 to 100. It
            // is compared with the f_19796_.m_188500_() draw times 100, so "25" passes when the
            // scaled draw is at most 25. A fresh draw is made on every check.
            case CHANCE -> {
                double chance = Math.max(0.0, Math.min(100.0, parseDoubleSafe(condition.value(), 100.0)));
                yield this.f_19796_.m_188500_() * 100.0 <= chance;
            }
        };
    }

    /**
     * Presence effects run before movement, and the snap-home check runs before the mode's move,
     * so a teleport happens before that tick's step is taken.
     */
    private void tickAiBehavior() {
        if (!(this.m_9236_() instanceof ServerLevel)) {
            return;
        }

        if (!aiHomeSet) {
            setAiHomeToCurrentPos();
        }

        // aiRange limits which player drives greetings, ambient checks and every player-tracking
        // mode.
        ServerPlayer nearestPlayer = findNearestPlayer(aiRange);
        tickAiPresenceEffects(nearestPlayer);

        maybeSnapBackHome(nearestPlayer);

        switch (aiMode) {
            case WANDER -> tickWanderAi();
            case PATROL -> tickPatrolAi();
            case FOLLOW -> tickFollowAi(nearestPlayer, false);
            case GUARD -> tickFollowAi(nearestPlayer, true);
            case ORBIT -> tickOrbitAi(nearestPlayer);
            case GREET -> tickGreetAi(nearestPlayer);
            case FLEE -> tickFleeAi(nearestPlayer);
            case MIRROR -> tickMirrorAi(nearestPlayer);
            case SHOWCASE -> tickShowcaseAi(nearestPlayer);
            case STATIC -> {
            }
        }
    }

    /**
     * Picks the nearest player passing canBeLookTarget within lookRange and, unlike the AI modes,
     * includes pitch. Yaw is atan2(dz, dx) in degrees minus 90: a player straight along +Z gives
     * 0, and one along +X gives -90.
     */
    private void tickLookAtNearestPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel world)) {
            return;
        }

        double maxDistanceSquared = lookRange * lookRange;
        ServerPlayer nearestPlayer = null;

        for (ServerPlayer player : world.m_8795_(this::canBeLookTarget)) {
            double distanceSquared = this.m_20280_(player);
            if (distanceSquared <= maxDistanceSquared && (nearestPlayer == null || distanceSquared < this.m_20280_(nearestPlayer))) {
                nearestPlayer = player;
            }
        }

        if (nearestPlayer == null) {
            return;
        }

        Vec3 target = nearestPlayer.m_146892_();
        Vec3 origin = new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
        Vec3 delta = target.m_82546_(origin);
        double horizontalDistance = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);

        float yaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
        float pitch = (float) (-Math.toDegrees(Math.atan2(delta.f_82480_, horizontalDistance)));
        this.setNpcRotation(yaw, pitch);
    }

    /**
     * A new random target is picked when none exists, when the NPC is within 0.45 of it, or when
     * the NPC is more than 1.35 times aiRadius from home (5.4 for radius 4).
     */
    private void tickWanderAi() {
        if (!aiMoveTargetSet || distanceToMoveTarget() < 0.45D || distanceToAiHome() > aiRadius * 1.35F) {
            pickRandomAiTargetAroundHome();
        }
        if (aiMoveTargetSet) {
            // Y comes from home, so wandering stays at the home's height.
            moveTowardPoint(new Vec3(aiMoveTargetX, getAiHomePos().f_82480_, aiMoveTargetZ), aiSpeed, 0.25D);
        }
    }

    /**
     * With waypoints it follows the route. Otherwise it chases a point circling home at aiRadius,
     * whose angle grows by 0.025 + 0.14 * aiSpeed per count of f_19797_. At speed 0.18 that is
     * about 0.050 radians, or one lap in about 125 counts. Adding m_19879_() times 11 starts NPCs
     * at different angles.
     */
    private void tickPatrolAi() {
        if (!aiWaypoints.isEmpty()) {
            tickWaypointPatrolAi();
            return;
        }
        Vec3 home = getAiHomePos();
        double angle = (this.f_19797_ + this.m_19879_() * 11L) * (0.025D + aiSpeed * 0.14D);
        double radius = Math.max(1.0D, aiRadius);
        Vec3 target = new Vec3(
                home.f_82479_ + Math.cos(angle) * radius,
                home.f_82480_,
                home.f_82481_ + Math.sin(angle) * radius
        );
        moveTowardPoint(target, aiSpeed, 0.15D);
    }

    /**
     * Follows the nearest player to the stop distance, then only faces them. GUARD uses a stop
     * distance of at least 1.8 and 0.2 above aiStopDistance (2.0 with the default 1.8), and
     * returns home at 90% speed once no player is in range. FOLLOW simply stops.
     */
    private void tickFollowAi(ServerPlayer nearestPlayer, boolean returnHomeWhenIdle) {
        if (nearestPlayer != null) {
            Vec3 target = nearestPlayer.m_20182_();
            double stopDistance = returnHomeWhenIdle ? Math.max(1.8D, aiStopDistance + 0.2D) : aiStopDistance;
            if (this.m_20280_(nearestPlayer) <= stopDistance * stopDistance) {
                facePoint(nearestPlayer.m_146892_(), false);
                return;
            }
            moveTowardPoint(new Vec3(target.f_82479_, getAiHomePos().f_82480_, target.f_82481_), aiSpeed, stopDistance);
            return;
        }

        if (returnHomeWhenIdle) {
            moveTowardHome(aiSpeed * 0.90F, 0.20D);
        }
    }

    /**
     * Circles the nearest player, or home when there is none. The radius is min(aiRadius, 0.65 *
     * aiRange), at least aiStopDistance + 0.4, clamped to 1.4 to 6, so defaults of 4, 8 and 1.8
     * give 4. The angle rate is 0.04 + 0.10 * aiSpeed, 0.058 at the default speed.
     */
    private void tickOrbitAi(ServerPlayer nearestPlayer) {
        Vec3 center = nearestPlayer != null ? nearestPlayer.m_20182_() : getAiHomePos();
        double orbitRadius = clamp((float) Math.max(aiStopDistance + 0.4D, Math.min(aiRadius, aiRange * 0.65F)), 1.4F, 6.0F);
        double angle = (this.f_19797_ + this.m_19879_() * 19L) * (0.04D + aiSpeed * 0.10D);
        Vec3 target = new Vec3(
                center.f_82479_ + Math.cos(angle) * orbitRadius,
                this.getAiHomePos().f_82480_,
                center.f_82481_ + Math.sin(angle) * orbitRadius
        );
        moveTowardPoint(target, aiSpeed, 0.20D);
        if (nearestPlayer != null) {
            facePoint(nearestPlayer.m_146892_(), false);
        } else {
            facePoint(center, false);
        }
    }

    /**
     * Walks up to the nearest player and faces them once within aiStopDistance. Without a player
     * it walks home at 85% speed. The greeting itself comes from tickAiPresenceEffects.
     */
    private void tickGreetAi(ServerPlayer nearestPlayer) {
        if (nearestPlayer != null) {
            Vec3 target = nearestPlayer.m_20182_();
            if (this.m_20280_(nearestPlayer) <= aiStopDistance * aiStopDistance) {
                facePoint(nearestPlayer.m_146892_(), false);
                return;
            }
            moveTowardPoint(new Vec3(target.f_82479_, getAiHomePos().f_82480_, target.f_82481_), aiSpeed, aiStopDistance);
            return;
        }

        moveTowardHome(aiSpeed * 0.85F, 0.20D);
    }

    /**
     * The target lies at a fixed radius from home, in the direction from the player to the NPC, so
     * the NPC retreats to the far side of home rather than running off. The radius is min(1.15 *
     * aiRadius, aiRange), at least aiStopDistance + 1, giving 4.6 with defaults. Speed is 1.15
     * times aiSpeed.
     */
    private void tickFleeAi(ServerPlayer nearestPlayer) {
        if (nearestPlayer == null) {
            moveTowardHome(aiSpeed, 0.20D);
            return;
        }
        Vec3 awayVector = this.m_20182_().m_82546_(nearestPlayer.m_20182_());
        // When the NPC and player coincide, the away vector has no direction, so a fallback
        // direction that rotates with f_19797_ is used.
        if (awayVector.m_82556_() < 1.0E-4D) {
            double angle = (this.f_19797_ + this.m_19879_() * 13L) * 0.35D;
            awayVector = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        }
        Vec3 direction = new Vec3(awayVector.f_82479_, 0.0D, awayVector.f_82481_).m_82541_();
        double radius = Math.max(aiStopDistance + 1.0D, Math.min(aiRadius * 1.15D, aiRange));
        Vec3 home = getAiHomePos();
        Vec3 target = new Vec3(
                home.f_82479_ + direction.f_82479_ * radius,
                home.f_82480_,
                home.f_82481_ + direction.f_82481_ * radius
        );
        moveTowardPoint(target, aiSpeed * 1.15F, 0.20D);
        facePoint(nearestPlayer.m_146892_(), false);
    }

    /**
     * Keeps a distance of at least 1.4 and 0.35 above aiStopDistance (2.15 by default). It
     * approaches beyond 3.05, backs off under 1.9 and holds still in between, while copying the
     * player's rotation.
     */
    private void tickMirrorAi(ServerPlayer nearestPlayer) {
        if (nearestPlayer == null) {
            moveTowardHome(aiSpeed * 0.75F, 0.20D);
            return;
        }
        double desiredDistance = Math.max(1.4D, aiStopDistance + 0.35D);
        Vec3 playerPos = new Vec3(nearestPlayer.m_20185_(), getAiHomePos().f_82480_, nearestPlayer.m_20189_());
        double currentDistance = horizontalDistanceTo(playerPos);
        if (currentDistance > desiredDistance + 0.9D) {
            moveTowardPoint(playerPos, aiSpeed * 0.90F, desiredDistance);
        } else if (currentDistance < desiredDistance - 0.25D) {
            moveAwayFromPoint(playerPos, aiSpeed * 0.75F, desiredDistance);
        }
        this.setNpcRotation(nearestPlayer.m_146908_(), nearestPlayer.m_146909_());
    }

    /**
     * With a player it circles them faster than ORBIT does, with the radius clamped to 1.6 to 7 (4
     * with defaults) and an angle rate of 0.05 + 0.12 * aiSpeed. Without a player it follows the
     * waypoints, or circles home through tickPatrolAi.
     */
    private void tickShowcaseAi(ServerPlayer nearestPlayer) {
        if (nearestPlayer != null) {
            double orbitRadius = clamp((float) Math.max(aiStopDistance + 0.5D, Math.min(aiRadius, aiRange * 0.55F)), 1.6F, 7.0F);
            double angle = (this.f_19797_ + this.m_19879_() * 23L) * (0.05D + aiSpeed * 0.12D);
            Vec3 center = nearestPlayer.m_20182_();
            Vec3 target = new Vec3(
                    center.f_82479_ + Math.cos(angle) * orbitRadius,
                    getAiHomePos().f_82480_,
                    center.f_82481_ + Math.sin(angle) * orbitRadius
            );
            moveTowardPoint(target, aiSpeed * 1.05F, 0.20D);
            facePoint(nearestPlayer.m_146892_(), false);
            return;
        }

        if (!aiWaypoints.isEmpty()) {
            tickWaypointPatrolAi();
            return;
        }

        tickPatrolAi();
    }

    /**
     * Arrival counts when the NPC is within max(0.35, 0.45 * aiStopDistance) horizontally, which
     * is 0.81 with the default stop distance. All distances ignore Y, and targets use home height
     * rather than the waypoint's own Y.
     */
    private void tickWaypointPatrolAi() {
        if (aiWaypoints.isEmpty()) {
            return;
        }
        NpcWaypoint waypoint = aiWaypoints.get(Math.floorMod(aiWaypointIndex, aiWaypoints.size()));
        Vec3 target = new Vec3(waypoint.x(), getAiHomePos().f_82480_, waypoint.z());

        if (horizontalDistanceTo(target) <= Math.max(0.35D, aiStopDistance * 0.45D)) {
            // A wait counter of zero marks a fresh arrival, so the arrival emote and command fire
            // once per visit, when the counter is loaded.
            if (aiWaypointWaitTicks <= 0) {
                aiWaypointWaitTicks = waypoint.waitTicks();
                if (!waypoint.arrivalEmote().isBlank()) {
                    triggerNpcEmote(waypoint.arrivalEmote());
                }
                executeWaypointCommand(waypoint);
            }
            // While the wait counter is positive the NPC stays put, counts down one per tick and
            // holds the waypoint's yaw if one is set. When the count reaches zero the index
            // advances, so a wait of N holds the NPC N ticks and the next tick heads on.
            if (aiWaypointWaitTicks > 0) {
                aiWaypointWaitTicks--;
                if (waypoint.lookYawSet()) {
                    this.setNpcRotation(waypoint.lookYaw(), this.m_146909_());
                }
                if (aiWaypointWaitTicks == 0) {
                    aiWaypointIndex = (aiWaypointIndex + 1) % aiWaypoints.size();
                }
                return;
            }

            // A waypoint without a wait advances straight away, and the next waypoint becomes this
            // tick's movement target.
            aiWaypointIndex = (aiWaypointIndex + 1) % aiWaypoints.size();
            waypoint = aiWaypoints.get(aiWaypointIndex);
            target = new Vec3(waypoint.x(), getAiHomePos().f_82480_, waypoint.z());
        }

        if (waypoint.lookYawSet()) {
            this.setNpcRotation(waypoint.lookYaw(), this.m_146909_());
        }
        // Each waypoint scales aiSpeed by its own speedMultiplier.
        moveTowardPoint(target, aiSpeed * waypoint.speedMultiplier(), 0.15D);
    }

    private void moveTowardHome(float speed, double stopDistance) {
        moveTowardPoint(getAiHomePos(), speed, stopDistance);
    }

    /**
     * Moves straight toward the target on X/Z by at most speed per call and stops stopDistance
     * short, with Y pinned to home height. At 3.0 away with stop 1.8 and speed 0.18 it moves 0.18;
     * at 1.9 away it moves 0.1 and lands exactly at 1.8.
     */
    private void moveTowardPoint(Vec3 target, float speed, double stopDistance) {
        double dx = target.f_82479_ - this.m_20185_();
        double dz = target.f_82481_ - this.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance <= stopDistance) {
            return;
        }
        double step = Math.min(speed, distance - stopDistance);
        if (step <= 0.0D) {
            return;
        }
        double nextX = this.m_20185_() + dx / distance * step;
        double nextZ = this.m_20189_() + dz / distance * step;
        this.m_6034_(nextX, getAiHomePos().f_82480_, nextZ);
        facePoint(target, false);
    }

    /**
     * Backs off only while closer than desiredDistance, by at most speed per call. A distance at
     * or under 0.001 is skipped, since the direction would divide by almost zero.
     */
    private void moveAwayFromPoint(Vec3 target, float speed, double desiredDistance) {
        double dx = this.m_20185_() - target.f_82479_;
        double dz = this.m_20189_() - target.f_82481_;
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance >= desiredDistance || distance <= 1.0E-3D) {
            return;
        }
        double step = Math.min(speed, desiredDistance - distance);
        double nextX = this.m_20185_() + dx / distance * step;
        double nextZ = this.m_20189_() + dz / distance * step;
        this.m_6034_(nextX, getAiHomePos().f_82480_, nextZ);
        facePoint(target, false);
    }

    /**
     * Every caller in this class passes includePitch as false, so AI-driven facing keeps a level
     * pitch of 0.
     */
    private void facePoint(Vec3 target, boolean includePitch) {
        Vec3 origin = new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
        Vec3 delta = target.m_82546_(origin);
        double horizontalDistance = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        float yaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
        float pitch = includePitch ? (float) (-Math.toDegrees(Math.atan2(delta.f_82480_, horizontalDistance))) : 0.0F;
        this.setNpcRotation(yaw, pitch);
    }

    /**
     * Returns the closest player passing canBeLookTarget within maxRange, or null. On a tie the
     * first player seen is kept. ONLY_PLAYERS and the permission node are not checked here.
     */
    private ServerPlayer findNearestPlayer(float maxRange) {
        if (!(this.m_9236_() instanceof ServerLevel world)) {
            return null;
        }
        double maxDistanceSquared = maxRange * maxRange;
        ServerPlayer nearestPlayer = null;
        double nearestDistance = Double.MAX_VALUE;
        for (ServerPlayer player : world.m_8795_(this::canBeLookTarget)) {
            double distanceSquared = this.m_20280_(player);
            if (distanceSquared <= maxDistanceSquared && (nearestPlayer == null || distanceSquared < nearestDistance)) {
                nearestPlayer = player;
                nearestDistance = distanceSquared;
            }
        }
        return nearestPlayer;
    }

    /**
     * Greets only when the nearest player differs from the previous tick's, so a player who stays
     * nearest is greeted once until they leave range or someone else becomes nearest. The ambient
     * emote fires when allowed and at least aiAmbientEmoteInterval ticks have passed since the
     * last one.
     */
    private void tickAiPresenceEffects(ServerPlayer nearestPlayer) {
        long currentTick = this.m_20194_() == null ? this.f_19797_ : this.m_20194_().m_129921_();
        UUID focusUuid = nearestPlayer == null ? null : nearestPlayer.m_20148_();
        boolean focusChanged = !Objects.equals(lastAiFocusedPlayerUuid, focusUuid);
        lastAiFocusedPlayerUuid = focusUuid;

        if (nearestPlayer != null && focusChanged) {
            tryAiGreeting(nearestPlayer, currentTick);
        }

        if (shouldTriggerAiAmbientEmote(nearestPlayer)
                && currentTick - lastAiAmbientEmoteTick >= aiAmbientEmoteInterval) {
            triggerNpcEmote(aiAmbientEmoteName);
            lastAiAmbientEmoteTick = currentTick;
        }
    }

    /**
     * The cooldown is checked once for message and emote together, and it is stamped even when the
     * resolved message turned out blank.
     */
    private void tryAiGreeting(ServerPlayer player, long currentTick) {
        if (!hasAiGreetingMessage() && !hasAiGreetingEmote()) {
            return;
        }
        if (!isCooldownReady(aiGreetingCooldowns, player.m_20148_(), aiGreetingCooldown, currentTick)) {
            return;
        }

        if (hasAiGreetingMessage()) {
            String resolvedMessage = NpcCommandPlaceholders.resolve(aiGreetingMessageRaw, this, player);
            if (!resolvedMessage.isBlank()) {
                player.m_240418_(LegacyTextParser.parse(resolvedMessage), false);
            }
        }
        if (hasAiGreetingEmote()) {
            triggerNpcEmote(aiGreetingEmoteName);
        }
        aiGreetingCooldowns.put(player.m_20148_(), currentTick);
    }

    /**
     * With a player near, the ambient emote always plays. Without one, only WANDER, PATROL, ORBIT
     * and SHOWCASE play it.
     */
    private boolean shouldTriggerAiAmbientEmote(ServerPlayer nearestPlayer) {
        if (!hasAiAmbientEmote()) {
            return false;
        }
        if (nearestPlayer != null) {
            return true;
        }
        return switch (aiMode) {
            case WANDER, PATROL, ORBIT, SHOWCASE -> true;
            default -> false;
        };
    }

    /**
     * Teleports home through m_7678_, keeping the rotation, once horizontal distance from home
     * exceeds aiTeleportDistance (18 by default). WANDER, PATROL, GUARD and FLEE snap back even
     * with a player nearby.
     */
    private void maybeSnapBackHome(ServerPlayer nearestPlayer) {
        if (!aiHomeSet || distanceToAiHome() <= aiTeleportDistance) {
            return;
        }
        // Player-tracking modes may legitimately stray far from home while someone is nearby
        if (nearestPlayer != null) {
            switch (aiMode) {
                case FOLLOW, ORBIT, GREET, MIRROR, SHOWCASE -> {
                    return;
                }
            }
        }

        Vec3 home = getAiHomePos();
        this.m_7678_(home.f_82479_, home.f_82480_, home.f_82481_, this.m_146908_(), this.m_146909_());
        this.aiMoveTargetSet = false;
    }

    /**
     * Draws a random angle and a distance of 0.8 + draw * (radius - 0.2). With radius 4 and a draw
     * of 0.5, the target lands 0.8 + 0.5 * 3.8 = 2.7 from home.
     */
    private void pickRandomAiTargetAroundHome() {
        Vec3 home = getAiHomePos();
        double radius = Math.max(1.0D, aiRadius);
        double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
        double distance = 0.8D + this.f_19796_.m_188500_() * (radius - 0.2D);
        aiMoveTargetX = home.f_82479_ + Math.cos(angle) * distance;
        aiMoveTargetZ = home.f_82481_ + Math.sin(angle) * distance;
        aiMoveTargetSet = true;
    }

    /**
     * Returns MAX_VALUE when no target is set, so the re-pick check in tickWanderAi passes.
     */
    private double distanceToMoveTarget() {
        if (!aiMoveTargetSet) {
            return Double.MAX_VALUE;
        }
        double dx = aiMoveTargetX - this.m_20185_();
        double dz = aiMoveTargetZ - this.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Horizontal distance only; differences in Y are ignored.
     */
    private double distanceToAiHome() {
        Vec3 home = getAiHomePos();
        double dx = home.f_82479_ - this.m_20185_();
        double dz = home.f_82481_ - this.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Resolves placeholders before parsing, and a message that resolves to blank is dropped. The
     * second argument to m_240418_ is true only in ACTIONBAR mode.
     */
    private void sendClickMessage(ServerPlayer player) {
        if (!hasClickMessage()) {
            return;
        }

        String resolvedMessage = NpcCommandPlaceholders.resolve(clickMessageRaw, this, player);
        if (resolvedMessage.isBlank()) {
            return;
        }
        player.m_240418_(LegacyTextParser.parse(resolvedMessage), clickMessageMode == NpcMessageMode.ACTIONBAR);
    }

    /**
     * An id that fails m_135820_, or a null result from the registry lookup, silently skips the
     * sound.
     */
    private void playClickSound(ServerPlayer player) {
        if (!hasClickSound()) {
            return;
        }

        ResourceLocation identifier = ResourceLocation.m_135820_(clickSoundId);
        if (identifier == null) {
            return;
        }

        SoundEvent soundEvent = BuiltInRegistries.f_256894_.m_7745_(identifier);
        if (soundEvent == null) {
            return;
        }

        player.m_6330_(soundEvent, SoundSource.PLAYERS, clickSoundVolume, clickSoundPitch);
    }

    /**
     * Uses the same day test as the TIME condition. DAY is preferred by day and NIGHT by night
     * when that snapshot exists; otherwise DEFAULT is used. At 13000 with only DEFAULT and DAY
     * snapshots, DEFAULT is applied and DAY returns at the next day tick. A snapshot is applied
     * only when the desired slot changes.
     */
    private void tickScheduledProfiles() {
        if (this.m_9236_().m_5776_()) {
            return;
        }
        long timeOfDay = this.m_9236_().m_46468_() % 24000L;
        boolean isDay = timeOfDay >= 0L && timeOfDay < 12300L;
        NpcProfileSlot desired = null;
        if (isDay && !dayProfileSnapshot.m_128456_()) {
            desired = NpcProfileSlot.DAY;
        } else if (!isDay && !nightProfileSnapshot.m_128456_()) {
            desired = NpcProfileSlot.NIGHT;
        } else if (!defaultProfileSnapshot.m_128456_()) {
            desired = NpcProfileSlot.DEFAULT;
        }
        if (desired != null && desired != activeProfileSlot) {
            applyProfileSnapshot(desired);
        }
    }

    /**
     * Starts from m_129893_().m_81324_() and sets the given level, this NPC's position, a Vec2
     * built from m_146909_ and m_146908_, and 4 passed to m_81325_.
     */
    private CommandSourceStack getConsoleSource(ServerLevel serverWorld) {
        return this.m_20194_().m_129893_()
                .m_81324_()
                .m_81327_(serverWorld)
                .m_81348_(this.m_20182_())
                .m_81346_(new Vec2(this.m_146909_(), this.m_146908_()))
                .m_81325_(4);
    }

    /**
     * Uses the same keys and values as m_7380_ except the NPC name and the three snapshots, so
     * snapshots never contain other snapshots.
     */
    private CompoundTag writeConfigurationSnapshot() {
        CompoundTag snapshot = new CompoundTag();
        snapshot.m_128359_("TitleRaw", titleRaw);
        snapshot.m_128359_("SubtitleRaw", getSubtitleRaw());
        snapshot.m_128359_("SkinNick", getSkinNick());
        snapshot.m_128359_("SkinUuid", this.f_19804_.m_135370_(SKIN_UUID));
        snapshot.m_128359_("SkinTextureValue", this.f_19804_.m_135370_(SKIN_TEXTURE_VALUE));
        snapshot.m_128359_("SkinTextureSignature", this.f_19804_.m_135370_(SKIN_TEXTURE_SIGNATURE));
        snapshot.m_128379_("OnlyPlayers", onlyPlayers());
        snapshot.m_128359_("RequiredPermission", getRequiredPermission());
        snapshot.m_128359_("LookMode", lookMode.serializedName());
        snapshot.m_128350_("LookRange", lookRange);
        snapshot.m_128359_("AiMode", aiMode.serializedName());
        snapshot.m_128350_("AiRange", aiRange);
        snapshot.m_128350_("AiSpeed", aiSpeed);
        snapshot.m_128350_("AiRadius", aiRadius);
        snapshot.m_128350_("AiStopDistance", aiStopDistance);
        snapshot.m_128350_("AiTeleportDistance", aiTeleportDistance);
        snapshot.m_128359_("AiGreetingMessageRaw", aiGreetingMessageRaw);
        snapshot.m_128359_("AiGreetingEmoteName", aiGreetingEmoteName);
        snapshot.m_128405_("AiGreetingCooldown", aiGreetingCooldown);
        snapshot.m_128359_("AiAmbientEmoteName", aiAmbientEmoteName);
        snapshot.m_128405_("AiAmbientEmoteInterval", aiAmbientEmoteInterval);
        snapshot.m_128405_("AiWaypointIndex", aiWaypointIndex);
        snapshot.m_128405_("AiWaypointWaitTicks", aiWaypointWaitTicks);
        ListTag aiWaypointsNbt = new ListTag();
        for (NpcWaypoint waypoint : aiWaypoints) {
            aiWaypointsNbt.add(waypoint.toNbt());
        }
        snapshot.m_128365_("AiWaypoints", aiWaypointsNbt);
        snapshot.m_128379_("AiHomeSet", aiHomeSet);
        if (aiHomeSet) {
            snapshot.m_128347_("AiHomeX", aiHomeX);
            snapshot.m_128347_("AiHomeY", aiHomeY);
            snapshot.m_128347_("AiHomeZ", aiHomeZ);
        }
        snapshot.m_128359_("ClickMessageRaw", clickMessageRaw);
        snapshot.m_128359_("ClickMessageMode", clickMessageMode.serializedName());
        snapshot.m_128359_("ClickSoundId", clickSoundId);
        snapshot.m_128350_("ClickSoundVolume", clickSoundVolume);
        snapshot.m_128350_("ClickSoundPitch", clickSoundPitch);
        snapshot.m_128379_("ClickEmoteEnabled", isClickEmoteEnabled());
        snapshot.m_128359_("ClickEmoteName", getClickEmoteName());
        snapshot.m_128379_("NearEmoteEnabled", isNearEmoteEnabled());
        snapshot.m_128359_("NearEmoteName", getNearEmoteName());
        snapshot.m_128350_("NearRadius", getNearRadius());
        snapshot.m_128405_("ClickCooldown", getClickCooldownTicks());
        snapshot.m_128405_("NearCooldown", getNearCooldownTicks());
        snapshot.m_128379_("AllowDamage", isDamageAllowed());
        ListTag actionList = new ListTag();
        for (NpcClickAction action : clickActions) {
            actionList.add(action.toNbt());
        }
        snapshot.m_128365_("ClickActions", actionList);
        ListTag conditionList = new ListTag();
        for (NpcCondition condition : interactionConditions) {
            conditionList.add(condition.toNbt());
        }
        snapshot.m_128365_("InteractionConditions", conditionList);
        ListTag stepList = new ListTag();
        for (NpcInteractionStep step : interactionSteps) {
            stepList.add(step.toNbt());
        }
        snapshot.m_128365_("InteractionSteps", stepList);
        snapshot.m_128359_("DialogueStartPageId", dialogueStartPageId);
        ListTag dialogueList = new ListTag();
        for (NpcDialoguePage page : dialoguePages) {
            dialogueList.add(page.toNbt());
        }
        snapshot.m_128365_("DialoguePages", dialogueList);
        snapshot.m_128359_("AppearancePose", appearancePose.serializedName());
        writeEquipmentSlot(snapshot, "MainHand", EquipmentSlot.MAINHAND);
        writeEquipmentSlot(snapshot, "OffHand", EquipmentSlot.OFFHAND);
        writeEquipmentSlot(snapshot, "Head", EquipmentSlot.HEAD);
        writeEquipmentSlot(snapshot, "Chest", EquipmentSlot.CHEST);
        writeEquipmentSlot(snapshot, "Legs", EquipmentSlot.LEGS);
        writeEquipmentSlot(snapshot, "Feet", EquipmentSlot.FEET);
        return snapshot;
    }

    /**
     * Mirrors m_7378_ with the same defaults and clamps, with three differences. A snapshot
     * without a home leaves the current home untouched, the transient AI state is kept, and
     * setAppearancePose at the end pushes the pose to m_20260_ at once.
     */
    private void applyConfigurationSnapshot(CompoundTag nbt) {
        this.setTitleRaw(nbt.m_128461_("TitleRaw"));
        this.setSubtitleRaw(nbt.m_128461_("SubtitleRaw"));
        this.f_19804_.m_135381_(SKIN_NICK, nbt.m_128461_("SkinNick"));
        this.f_19804_.m_135381_(SKIN_UUID, nbt.m_128461_("SkinUuid"));
        this.f_19804_.m_135381_(SKIN_TEXTURE_VALUE, nbt.m_128461_("SkinTextureValue"));
        this.f_19804_.m_135381_(SKIN_TEXTURE_SIGNATURE, nbt.m_128461_("SkinTextureSignature"));
        this.f_19804_.m_135381_(ONLY_PLAYERS, nbt.m_128441_("OnlyPlayers") ? nbt.m_128471_("OnlyPlayers") : true);
        this.f_19804_.m_135381_(REQUIRED_PERMISSION, nbt.m_128441_("RequiredPermission") ? nbt.m_128461_("RequiredPermission") : "none");
        this.lookMode = nbt.m_128441_("LookMode") ? NpcLookMode.fromString(nbt.m_128461_("LookMode")) : NpcLookMode.STATIC;
        this.lookRange = nbt.m_128441_("LookRange") ? Math.max(1.0F, nbt.m_128457_("LookRange")) : 6.0F;
        this.aiMode = nbt.m_128441_("AiMode") ? NpcAiMode.fromString(nbt.m_128461_("AiMode")) : NpcAiMode.STATIC;
        this.aiRange = nbt.m_128441_("AiRange") ? Math.max(2.0F, nbt.m_128457_("AiRange")) : 8.0F;
        this.aiSpeed = nbt.m_128441_("AiSpeed") ? clamp(getSafeAiSpeed(nbt.m_128457_("AiSpeed")), 0.02F, 0.80F) : 0.18F;
        this.aiRadius = nbt.m_128441_("AiRadius") ? Math.max(1.0F, nbt.m_128457_("AiRadius")) : 4.0F;
        this.aiStopDistance = nbt.m_128441_("AiStopDistance") ? clamp(nbt.m_128457_("AiStopDistance"), 0.60F, 8.0F) : 1.8F;
        this.aiTeleportDistance = nbt.m_128441_("AiTeleportDistance") ? clamp(nbt.m_128457_("AiTeleportDistance"), 4.0F, 64.0F) : 18.0F;
        this.aiGreetingMessageRaw = nbt.m_128441_("AiGreetingMessageRaw") ? nbt.m_128461_("AiGreetingMessageRaw") : "";
        this.aiGreetingEmoteName = nbt.m_128441_("AiGreetingEmoteName") ? nbt.m_128461_("AiGreetingEmoteName") : "";
        this.aiGreetingCooldown = nbt.m_128441_("AiGreetingCooldown") ? Math.max(0, nbt.m_128451_("AiGreetingCooldown")) : 140;
        this.aiAmbientEmoteName = nbt.m_128441_("AiAmbientEmoteName") ? nbt.m_128461_("AiAmbientEmoteName") : "";
        this.aiAmbientEmoteInterval = nbt.m_128441_("AiAmbientEmoteInterval") ? Math.max(20, nbt.m_128451_("AiAmbientEmoteInterval")) : 180;
        this.aiWaypoints.clear();
        ListTag aiWaypointsNbt = nbt.m_128437_("AiWaypoints", 10);
        for (int index = 0; index < aiWaypointsNbt.size(); index++) {
            this.aiWaypoints.add(NpcWaypoint.fromNbt(aiWaypointsNbt.m_128728_(index)));
        }
        this.aiWaypointIndex = this.aiWaypoints.isEmpty() ? 0 :
                Math.floorMod(nbt.m_128441_("AiWaypointIndex") ? nbt.m_128451_("AiWaypointIndex") : 0, this.aiWaypoints.size());
        this.aiWaypointWaitTicks = Math.max(0, nbt.m_128441_("AiWaypointWaitTicks") ? nbt.m_128451_("AiWaypointWaitTicks") : 0);
        this.aiHomeSet = nbt.m_128441_("AiHomeSet") && nbt.m_128471_("AiHomeSet");
        if (this.aiHomeSet) {
            this.aiHomeX = nbt.m_128459_("AiHomeX");
            this.aiHomeY = nbt.m_128459_("AiHomeY");
            this.aiHomeZ = nbt.m_128459_("AiHomeZ");
        }
        this.clickMessageRaw = nbt.m_128441_("ClickMessageRaw") ? nbt.m_128461_("ClickMessageRaw") : "";
        this.clickMessageMode = nbt.m_128441_("ClickMessageMode") ? NpcMessageMode.fromString(nbt.m_128461_("ClickMessageMode")) : NpcMessageMode.CHAT;
        this.clickSoundId = nbt.m_128441_("ClickSoundId") ? nbt.m_128461_("ClickSoundId") : "";
        this.clickSoundVolume = nbt.m_128441_("ClickSoundVolume") ? Math.max(0.0F, nbt.m_128457_("ClickSoundVolume")) : 1.0F;
        this.clickSoundPitch = nbt.m_128441_("ClickSoundPitch") ? Math.max(0.0F, nbt.m_128457_("ClickSoundPitch")) : 1.0F;
        this.f_19804_.m_135381_(CLICK_EMOTE_ENABLED, nbt.m_128471_("ClickEmoteEnabled"));
        this.f_19804_.m_135381_(CLICK_EMOTE_NAME, nbt.m_128461_("ClickEmoteName"));
        this.f_19804_.m_135381_(NEAR_EMOTE_ENABLED, nbt.m_128471_("NearEmoteEnabled"));
        this.f_19804_.m_135381_(NEAR_EMOTE_NAME, nbt.m_128461_("NearEmoteName"));
        this.f_19804_.m_135381_(NEAR_RADIUS, nbt.m_128441_("NearRadius") ? nbt.m_128457_("NearRadius") : 4.0F);
        this.f_19804_.m_135381_(CLICK_COOLDOWN, nbt.m_128441_("ClickCooldown") ? nbt.m_128451_("ClickCooldown") : 10);
        this.f_19804_.m_135381_(NEAR_COOLDOWN, nbt.m_128441_("NearCooldown") ? nbt.m_128451_("NearCooldown") : 40);
        this.f_19804_.m_135381_(ALLOW_DAMAGE, nbt.m_128441_("AllowDamage") ? nbt.m_128471_("AllowDamage") : NpcPremiumMod.getConfig().allowNpcDamage);
        clickActions.clear();
        ListTag actions = nbt.m_128437_("ClickActions", 10);
        for (int i = 0; i < actions.size(); i++) {
            clickActions.add(NpcClickAction.fromNbt(actions.m_128728_(i)));
        }
        interactionConditions.clear();
        ListTag conditionList = nbt.m_128437_("InteractionConditions", 10);
        for (int i = 0; i < conditionList.size(); i++) {
            interactionConditions.add(NpcCondition.fromNbt(conditionList.m_128728_(i)));
        }
        interactionSteps.clear();
        ListTag stepList = nbt.m_128437_("InteractionSteps", 10);
        for (int i = 0; i < stepList.size(); i++) {
            interactionSteps.add(NpcInteractionStep.fromNbt(stepList.m_128728_(i)));
        }
        this.dialogueStartPageId = nbt.m_128461_("DialogueStartPageId");
        dialoguePages.clear();
        ListTag dialogueList = nbt.m_128437_("DialoguePages", 10);
        for (int i = 0; i < dialogueList.size(); i++) {
            dialoguePages.add(NpcDialoguePage.fromNbt(dialogueList.m_128728_(i)));
        }
        this.appearancePose = nbt.m_128441_("AppearancePose") ? NpcAppearancePose.fromString(nbt.m_128461_("AppearancePose")) : NpcAppearancePose.STANDING;
        readEquipmentSlot(nbt, "MainHand", EquipmentSlot.MAINHAND);
        readEquipmentSlot(nbt, "OffHand", EquipmentSlot.OFFHAND);
        readEquipmentSlot(nbt, "Head", EquipmentSlot.HEAD);
        readEquipmentSlot(nbt, "Chest", EquipmentSlot.CHEST);
        readEquipmentSlot(nbt, "Legs", EquipmentSlot.LEGS);
        readEquipmentSlot(nbt, "Feet", EquipmentSlot.FEET);
        setAppearancePose(this.appearancePose);
    }

    /**
     * Stores only the item id and count, as "<key>ItemId" and "<key>Count". Empty slots and items
     * without a registry id are skipped.
     */
    private void writeEquipmentSlot(CompoundTag nbt, String key, EquipmentSlot slot) {
        ItemStack stack = this.m_6844_(slot);
        if (stack.m_41619_()) {
            return;
        }
        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (itemId == null) {
            return;
        }
        nbt.m_128359_(key + "ItemId", itemId.toString());
        nbt.m_128405_(key + "Count", stack.m_41613_());
    }

    /**
     * A missing or unregistered id clears the slot, so every call overwrites its slot. A missing
     * count reads as 1, and any count is raised to at least 1.
     */
    private void readEquipmentSlot(CompoundTag nbt, String key, EquipmentSlot slot) {
        if (!nbt.m_128441_(key + "ItemId")) {
            this.m_8061_(slot, ItemStack.f_41583_);
            return;
        }
        ResourceLocation itemId = ResourceLocation.m_135820_(nbt.m_128461_(key + "ItemId"));
        if (itemId == null || !BuiltInRegistries.f_257033_.m_7804_(itemId)) {
            this.m_8061_(slot, ItemStack.f_41583_);
            return;
        }
        this.m_8061_(slot, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(itemId), Math.max(1, nbt.m_128441_(key + "Count") ? nbt.m_128451_(key + "Count") : 1)));
    }

    /**
     * Fails when m_6084_() is false, or when ONLY_PLAYERS is on and m_5833_() is true. Otherwise
     * the result comes from NpcPermissionHelper with the config's admin permission level.
     */
    private boolean canPlayerActivate(ServerPlayer player) {
        if (!player.m_6084_()) {
            return false;
        }

        if (onlyPlayers() && player.m_5833_()) {
            return false;
        }

        return NpcPermissionHelper.hasRequiredPermission(player, getRequiredPermission(), NpcPremiumMod.getConfig().adminPermissionLevel);
    }

    /**
     * Only m_6084_() and m_5833_() matter here; ONLY_PLAYERS and the permission node are not
     * consulted.
     */
    private boolean canBeLookTarget(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_();
    }

    /**
     * A player with no entry defaults to Long.MIN_VALUE / 4, far enough back to pass yet small
     * enough that currentTick - lastTick cannot overflow; at tick 1000 the difference is about
     * 2.3e18. A cooldown of 10 stamped at tick 100 opens again at tick 110.
     */
    private boolean isCooldownReady(Map<UUID, Long> map, UUID playerUuid, int cooldownTicks, long currentTick) {
        long lastTick = map.getOrDefault(playerUuid, Long.MIN_VALUE / 4L);
        return cooldownTicks <= 0 || currentTick - lastTick >= cooldownTicks;
    }

    /**
     * A null signature is stored as blank, which createSkinProfile treats as unsigned.
     */
    private void applyResolvedSkin(NpcSkinResolver.ResolvedSkin resolvedSkin) {
        this.f_19804_.m_135381_(SKIN_NICK, resolvedSkin.nickname());
        this.f_19804_.m_135381_(SKIN_UUID, resolvedSkin.uuid().toString());
        this.f_19804_.m_135381_(SKIN_TEXTURE_VALUE, resolvedSkin.textureValue());
        this.f_19804_.m_135381_(SKIN_TEXTURE_SIGNATURE, resolvedSkin.textureSignature() == null ? "" : resolvedSkin.textureSignature());
    }

    /**
     * A blank or malformed stored UUID falls back to m_20148_().
     */
    private UUID parseSkinUuid() {
        String raw = this.f_19804_.m_135370_(SKIN_UUID);
        if (!raw.isBlank()) {
            try {
                return UUID.fromString(raw);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return this.m_20148_();
    }

    /**
     * Acts only while npcName is blank, and returns true only when it allocated a name, so m_8119_
     * registers the NPC at once. A blank title becomes "&eNPC &6#" plus the name, for example
     * "&eNPC &6#7" for a generated name 7; an existing title is kept.
     */
    private boolean ensureGeneratedIdentity(NpcIndexState indexState) {
        if (!npcName.isBlank()) {
            return false;
        }

        String generatedName = indexState.allocateGeneratedNpcName();
        setNpcName(generatedName);
        if (getTitleRaw().isBlank()) {
            setTitleRaw("&eNPC &6#" + generatedName);
        }
        return true;
    }

    /**
     * Needed because clamp passes NaN through, since Math.min and Math.max return NaN. Infinities
     * would clamp to an end of the range but are mapped to the default 0.18 instead.
     */
    private float getSafeAiSpeed(float aiSpeed) {
        if (Float.isNaN(aiSpeed) || Float.isInfinite(aiSpeed)) {
            return 0.18F;
        }
        return aiSpeed;
    }

    /**
     * True for any moving mode, and also in STATIC mode when a greeting message, greeting emote or
     * ambient emote is set.
     */
    private boolean shouldTickAiBehavior() {
        return aiMode != NpcAiMode.STATIC || hasAiGreetingMessage() || hasAiGreetingEmote() || hasAiAmbientEmote();
    }

    /**
     * Measures on X/Z only, which is how waypoint arrival and mirror spacing are judged.
     */
    private double horizontalDistanceTo(Vec3 target) {
        double dx = target.f_82479_ - this.m_20185_();
        double dz = target.f_82481_ - this.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Returns the fallback when the text is not a valid number.
     */
    private static double parseDoubleSafe(String input, double fallback) {
        try {
            return Double.parseDouble(input);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Returns min for values below min and max for values above; NaN passes through unchanged.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
