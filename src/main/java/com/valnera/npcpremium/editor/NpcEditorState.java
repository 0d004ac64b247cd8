/*
 * Carries a flat snapshot of one NPC's editable settings between server and client. fromNpc copies
 * the values out of an NpcEntity, write encodes every field onto a FriendlyByteBuf in a fixed
 * order, and read decodes them in that same order into a new instance. Click actions travel entry
 * by entry, while waypoints, interaction steps, conditions and dialogue pages travel only as
 * counts. Enum settings travel as their serialized names. Adding, removing or reordering a field
 * needs the same change in fromNpc, write and read, or every later value is read from the wrong
 * position.
 */
package com.valnera.npcpremium.editor;

import com.valnera.npcpremium.entity.NpcActionMode;
import com.valnera.npcpremium.entity.NpcAiMode;
import com.valnera.npcpremium.entity.NpcAppearancePose;
import com.valnera.npcpremium.entity.NpcClickAction;
import com.valnera.npcpremium.entity.NpcEntity;
import com.valnera.npcpremium.entity.NpcLookMode;
import com.valnera.npcpremium.entity.NpcMessageMode;
import com.valnera.npcpremium.entity.NpcProfileSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class NpcEditorState {
    /**
     * These initializers only matter for an instance created directly. fromNpc and read both
     * assign every field.
     */
    public String npcName = "";
    public String dimensionId = "";
    public double x;
    public double y;
    public double z;
    public String titleRaw = "";
    public String subtitleRaw = "";
    public String skinNick = "";
    public boolean onlyPlayers = true;
    public String requiredPermission = "none";
    public NpcLookMode lookMode = NpcLookMode.STATIC;
    public float lookRange = 6.0F;
    public NpcAiMode aiMode = NpcAiMode.STATIC;
    public float aiRange = 8.0F;
    public float aiSpeed = 0.18F;
    public float aiRadius = 4.0F;
    public float aiStopDistance = 1.8F;
    public float aiTeleportDistance = 18.0F;
    public String aiGreetingMessageRaw = "";
    public String aiGreetingEmoteName = "";
    public int aiGreetingCooldown = 140;
    public String aiAmbientEmoteName = "";
    public int aiAmbientEmoteInterval = 180;
    /**
     * Holds the number of waypoints, not the waypoints themselves.
     */
    public int aiWaypointCount;
    public boolean damageAllowed;
    public String clickMessageRaw = "";
    public NpcMessageMode clickMessageMode = NpcMessageMode.CHAT;
    public String clickSoundId = "";
    public float clickSoundVolume = 1.0F;
    public float clickSoundPitch = 1.0F;
    public boolean clickEmoteEnabled;
    public String clickEmoteName = "";
    public boolean nearEmoteEnabled;
    public String nearEmoteName = "";
    public float nearRadius = 4.0F;
    /**
     * Filled from getClickCooldownTicks and getNearCooldownTicks, so both hold tick counts.
     */
    public int clickCooldown = 10;
    public int nearCooldown = 40;
    /**
     * These three are sizes of the NPC's interaction step, interaction condition and dialogue page
     * lists. The entries themselves stay on the NPC and are not sent.
     */
    public int advancedActionCount;
    public int conditionCount;
    public int dialoguePageCount;
    public String dialogueStartPageId = "";
    public NpcAppearancePose appearancePose = NpcAppearancePose.STANDING;
    /**
     * Each item id is an empty string when the slot holds nothing, as decided by itemId.
     */
    public String mainHandItemId = "";
    public String offHandItemId = "";
    public String headItemId = "";
    public String chestItemId = "";
    public String legsItemId = "";
    public String feetItemId = "";
    public boolean defaultProfileSaved;
    public boolean dayProfileSaved;
    public boolean nightProfileSaved;
    /**
     * Final and starts empty. fromNpc and read each append to a brand-new instance, so entries
     * never pile up across calls.
     */
    public final List<ClickActionEntry> clickActions = new ArrayList<>();

    public static NpcEditorState fromNpc(NpcEntity npc) {
        NpcEditorState state = new NpcEditorState();
        state.npcName = npc.getNpcName();
        state.dimensionId = npc.m_9236_().m_46472_().m_135782_().toString();
        state.x = npc.m_20185_();
        state.y = npc.m_20186_();
        state.z = npc.m_20189_();
        state.titleRaw = npc.getTitleRaw();
        state.subtitleRaw = npc.getSubtitleRaw();
        state.skinNick = npc.getSkinNick();
        state.onlyPlayers = npc.onlyPlayers();
        state.requiredPermission = npc.getRequiredPermission();
        state.lookMode = npc.getLookMode();
        state.lookRange = npc.getLookRange();
        state.aiMode = npc.getAiMode();
        state.aiRange = npc.getAiRange();
        state.aiSpeed = npc.getAiSpeed();
        state.aiRadius = npc.getAiRadius();
        state.aiStopDistance = npc.getAiStopDistance();
        state.aiTeleportDistance = npc.getAiTeleportDistance();
        state.aiGreetingMessageRaw = npc.getAiGreetingMessageRaw();
        state.aiGreetingEmoteName = npc.getAiGreetingEmoteName();
        state.aiGreetingCooldown = npc.getAiGreetingCooldown();
        state.aiAmbientEmoteName = npc.getAiAmbientEmoteName();
        state.aiAmbientEmoteInterval = npc.getAiAmbientEmoteInterval();
        // Only the list size is taken here. The same reduction is applied to the three counts
        // further down.
        state.aiWaypointCount = npc.getAiWaypoints().size();
        state.damageAllowed = npc.isDamageAllowed();
        state.clickMessageRaw = npc.getClickMessageRaw();
        state.clickMessageMode = npc.getClickMessageMode();
        state.clickSoundId = npc.getClickSoundId();
        state.clickSoundVolume = npc.getClickSoundVolume();
        state.clickSoundPitch = npc.getClickSoundPitch();
        state.clickEmoteEnabled = npc.isClickEmoteEnabled();
        state.clickEmoteName = npc.getClickEmoteName();
        state.nearEmoteEnabled = npc.isNearEmoteEnabled();
        state.nearEmoteName = npc.getNearEmoteName();
        state.nearRadius = npc.getNearRadius();
        state.clickCooldown = npc.getClickCooldownTicks();
        state.nearCooldown = npc.getNearCooldownTicks();
        state.advancedActionCount = npc.getInteractionSteps().size();
        state.conditionCount = npc.getInteractionConditions().size();
        state.dialoguePageCount = npc.getDialoguePages().size();
        state.dialogueStartPageId = npc.getDialogueStartPageId();
        state.appearancePose = npc.getAppearancePose();
        // Each of the six EquipmentSlot values is passed to m_6844_, and the result is converted
        // by itemId, so empty slots become empty strings.
        state.mainHandItemId = itemId(npc.m_6844_(EquipmentSlot.MAINHAND));
        state.offHandItemId = itemId(npc.m_6844_(EquipmentSlot.OFFHAND));
        state.headItemId = itemId(npc.m_6844_(EquipmentSlot.HEAD));
        state.chestItemId = itemId(npc.m_6844_(EquipmentSlot.CHEST));
        state.legsItemId = itemId(npc.m_6844_(EquipmentSlot.LEGS));
        state.feetItemId = itemId(npc.m_6844_(EquipmentSlot.FEET));
        state.defaultProfileSaved = npc.hasProfileSnapshot(NpcProfileSlot.DEFAULT);
        state.dayProfileSaved = npc.hasProfileSnapshot(NpcProfileSlot.DAY);
        state.nightProfileSaved = npc.hasProfileSnapshot(NpcProfileSlot.NIGHT);
        // The only list copied in full, as mode and command pairs in the order the NPC returns
        // them.
        for (NpcClickAction action : npc.getClickActions()) {
            state.clickActions.add(new ClickActionEntry(action.mode(), action.command()));
        }
        return state;
    }

    /**
     * Fixes the wire format: each value goes out in the order listed here, and read must take them
     * in the same order with the same types. Enum settings are written through serializedName and
     * rebuilt by the matching fromString in read, so every constant must survive that round trip.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(npcName);
        buf.m_130070_(dimensionId);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130070_(titleRaw);
        buf.m_130070_(subtitleRaw);
        buf.m_130070_(skinNick);
        buf.writeBoolean(onlyPlayers);
        buf.m_130070_(requiredPermission);
        buf.m_130070_(lookMode.serializedName());
        buf.writeFloat(lookRange);
        buf.m_130070_(aiMode.serializedName());
        buf.writeFloat(aiRange);
        buf.writeFloat(aiSpeed);
        buf.writeFloat(aiRadius);
        buf.writeFloat(aiStopDistance);
        buf.writeFloat(aiTeleportDistance);
        buf.m_130070_(aiGreetingMessageRaw);
        buf.m_130070_(aiGreetingEmoteName);
        buf.writeInt(aiGreetingCooldown);
        buf.m_130070_(aiAmbientEmoteName);
        buf.writeInt(aiAmbientEmoteInterval);
        buf.writeInt(aiWaypointCount);
        buf.writeBoolean(damageAllowed);
        buf.m_130070_(clickMessageRaw);
        buf.m_130070_(clickMessageMode.serializedName());
        buf.m_130070_(clickSoundId);
        buf.writeFloat(clickSoundVolume);
        buf.writeFloat(clickSoundPitch);
        buf.writeBoolean(clickEmoteEnabled);
        buf.m_130070_(clickEmoteName);
        buf.writeBoolean(nearEmoteEnabled);
        buf.m_130070_(nearEmoteName);
        buf.writeFloat(nearRadius);
        buf.writeInt(clickCooldown);
        buf.writeInt(nearCooldown);
        buf.writeInt(advancedActionCount);
        buf.writeInt(conditionCount);
        buf.writeInt(dialoguePageCount);
        buf.m_130070_(dialogueStartPageId);
        buf.m_130070_(appearancePose.serializedName());
        buf.m_130070_(mainHandItemId);
        buf.m_130070_(offHandItemId);
        buf.m_130070_(headItemId);
        buf.m_130070_(chestItemId);
        buf.m_130070_(legsItemId);
        buf.m_130070_(feetItemId);
        buf.writeBoolean(defaultProfileSaved);
        buf.writeBoolean(dayProfileSaved);
        buf.writeBoolean(nightProfileSaved);
        // The click action list is length-prefixed with an int count, followed by one mode and one
        // command per entry. An empty list writes only the count 0.
        buf.writeInt(clickActions.size());
        for (ClickActionEntry entry : clickActions) {
            buf.m_130070_(entry.mode.serializedName());
            buf.m_130070_(entry.command);
        }
    }

    /**
     * Builds a fresh instance and reads each value in the order write emitted it. Reading one
     * value with the wrong type or out of place shifts every field after it.
     */
    public static NpcEditorState read(FriendlyByteBuf buf) {
        NpcEditorState state = new NpcEditorState();
        state.npcName = buf.m_130277_();
        state.dimensionId = buf.m_130277_();
        state.x = buf.readDouble();
        state.y = buf.readDouble();
        state.z = buf.readDouble();
        state.titleRaw = buf.m_130277_();
        state.subtitleRaw = buf.m_130277_();
        state.skinNick = buf.m_130277_();
        state.onlyPlayers = buf.readBoolean();
        state.requiredPermission = buf.m_130277_();
        state.lookMode = NpcLookMode.fromString(buf.m_130277_());
        state.lookRange = buf.readFloat();
        state.aiMode = NpcAiMode.fromString(buf.m_130277_());
        state.aiRange = buf.readFloat();
        state.aiSpeed = buf.readFloat();
        state.aiRadius = buf.readFloat();
        state.aiStopDistance = buf.readFloat();
        state.aiTeleportDistance = buf.readFloat();
        state.aiGreetingMessageRaw = buf.m_130277_();
        state.aiGreetingEmoteName = buf.m_130277_();
        state.aiGreetingCooldown = buf.readInt();
        state.aiAmbientEmoteName = buf.m_130277_();
        state.aiAmbientEmoteInterval = buf.readInt();
        state.aiWaypointCount = buf.readInt();
        state.damageAllowed = buf.readBoolean();
        state.clickMessageRaw = buf.m_130277_();
        state.clickMessageMode = NpcMessageMode.fromString(buf.m_130277_());
        state.clickSoundId = buf.m_130277_();
        state.clickSoundVolume = buf.readFloat();
        state.clickSoundPitch = buf.readFloat();
        state.clickEmoteEnabled = buf.readBoolean();
        state.clickEmoteName = buf.m_130277_();
        state.nearEmoteEnabled = buf.readBoolean();
        state.nearEmoteName = buf.m_130277_();
        state.nearRadius = buf.readFloat();
        state.clickCooldown = buf.readInt();
        state.nearCooldown = buf.readInt();
        state.advancedActionCount = buf.readInt();
        state.conditionCount = buf.readInt();
        state.dialoguePageCount = buf.readInt();
        state.dialogueStartPageId = buf.m_130277_();
        state.appearancePose = NpcAppearancePose.fromString(buf.m_130277_());
        state.mainHandItemId = buf.m_130277_();
        state.offHandItemId = buf.m_130277_();
        state.headItemId = buf.m_130277_();
        state.chestItemId = buf.m_130277_();
        state.legsItemId = buf.m_130277_();
        state.feetItemId = buf.m_130277_();
        state.defaultProfileSaved = buf.readBoolean();
        state.dayProfileSaved = buf.readBoolean();
        state.nightProfileSaved = buf.readBoolean();
        // The count written by write drives the loop. A count of 0 or below reads no entries.
        int actionCount = buf.readInt();
        for (int index = 0; index < actionCount; index++) {
            // Java evaluates constructor arguments left to right, so the mode string is consumed
            // before the command string, matching the order write used.
            state.clickActions.add(new ClickActionEntry(NpcActionMode.fromString(buf.m_130277_()), buf.m_130277_()));
        }
        return state;
    }

    /**
     * One click action as carried to the editor: its mode and its command text, kept apart from
     * NpcClickAction.
     */
    public record ClickActionEntry(NpcActionMode mode, String command) {
    }

    /**
     * A null stack, or one failing the m_41619_ check, maps to an empty string. Otherwise the
     * result is the string form of what the f_257033_ registry's m_7981_ returns for the stack's
     * m_41720_ value.
     */
    private static String itemId(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return "";
        }

        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }
}
