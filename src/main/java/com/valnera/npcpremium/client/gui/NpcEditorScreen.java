/*
 * Builds a client screen that edits one NPC described by an NpcEditorState: a scrolling sidebar of
 * tab buttons, a header with a live preview strip, a scrollable form for the selected tab and a
 * status line. Every edit becomes an "npcpremium ..." command string passed to m_246623_. Simple
 * edits also copy the new value into state, while the rest follow up with an "npcpremium gui"
 * command and leave state untouched. m_7856_ rebuilds all widgets for the selected tab, and a
 * per-tab map carries each tab's content scroll across rebuilds. m_88315_ draws the clipped
 * content first, then fixed widgets and overlays on top.
 */
package com.valnera.npcpremium.client.gui;

import com.valnera.npcpremium.client.gui.widget.StudioButtonWidget;
import com.valnera.npcpremium.client.gui.widget.StudioTextFieldWidget;
import com.valnera.npcpremium.editor.NpcEditorState;
import com.valnera.npcpremium.entity.NpcActionMode;
import com.valnera.npcpremium.entity.NpcAiMode;
import com.valnera.npcpremium.entity.NpcAppearancePose;
import com.valnera.npcpremium.entity.NpcLookMode;
import com.valnera.npcpremium.entity.NpcMessageMode;
import com.valnera.npcpremium.text.LegacyTextParser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * All geometry hangs off panelX, panelY, panelWidth and panelHeight, which only m_7856_ sets, so
 * every position helper gives stale or zero-based values until that pass has run. The sidebar
 * fills the first SIDEBAR_WIDTH pixels of the panel, and the content column starts 10 pixels to
 * its right.
 */
public final class NpcEditorScreen extends Screen {
    /**
     * Upper bounds only: m_7856_ shrinks the panel to leave a 12 pixel margin at the sides and 10
     * at the top and bottom on smaller screens.
     */
    private static final int PANEL_WIDTH = 500;
    private static final int PANEL_HEIGHT = 540;
    /**
     * A tab button sits at panelX + 10 and is 86 wide, so it ends at 96, inside the 104-pixel
     * sidebar. Buttons are stacked TAB_HEIGHT + 6 = 40 pixels apart.
     */
    private static final int TAB_WIDTH = 86;
    private static final int TAB_HEIGHT = 34;
    private static final int SIDEBAR_WIDTH = 104;
    /**
     * Used for both text fields and action buttons, so form rows placed 28 pixels apart leave an 8
     * pixel gap between them.
     */
    private static final int FIELD_HEIGHT = 20;

    /**
     * Shared with whoever opened the screen and changed in place by the edit handlers; nothing in
     * this class reloads it.
     */
    private final NpcEditorState state;
    /**
     * Filled in NpcEditorTab.values() order, and updateTabButtons relies on index i belonging to
     * values()[i].
     */
    private final List<Button> tabButtons = new ArrayList<>();
    /**
     * Widgets that never scroll: the header buttons, the sidebar arrows and the tab buttons. They
     * are drawn after the content clip ends.
     */
    private final List<AbstractWidget> fixedWidgets = new ArrayList<>();
    /**
     * The selected tab's form widgets, each paired with its unscrolled Y so that
     * updateScrollableWidgets can place it for any scroll offset.
     */
    private final List<ScrollableWidget> scrollableWidgets = new ArrayList<>();
    /**
     * Content scroll offset saved per tab, so that returning to a tab or rebuilding it keeps the
     * position; a tab never visited reads as 0.
     */
    private final Map<NpcEditorTab, Integer> contentScrollByTab = new EnumMap<>(NpcEditorTab.class);

    /**
     * Not reset by m_7856_, so the chosen tab survives every rebuild.
     */
    private NpcEditorTab selectedTab = NpcEditorTab.GENERAL;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Both offsets are in pixels and are clamped to 0 through maxSidebarScroll() and
     * maxContentScroll() respectively.
     */
    private int sidebarScroll;
    private int contentScroll;

    /**
     * Replaced by setStatus after each button press; statusColor is plain RGB, and the strip
     * drawing adds full alpha itself.
     */
    private Component statusText = Component.m_237113_("Ready");
    private int statusColor = 0x8FD3FF;

    /**
     * Choices made on the form that are only read when the next Add is pressed. They live on the
     * screen object, so they survive rebuilds but are never sent to the server on their own.
     */
    private NpcActionMode pendingActionMode = NpcActionMode.PLAYER;
    private AdvancedActionMode pendingAdvancedActionMode = AdvancedActionMode.PLAYER_COMMAND;
    private ConditionMode pendingConditionMode = ConditionMode.PERMISSION;
    private DialogueOptionMode pendingDialogueOptionMode = DialogueOptionMode.GOTO;
    /**
     * -1 means no click action is selected. actionPage is zero-based, and each page shows five
     * entries of state.clickActions.
     */
    private int selectedActionIndex = -1;
    private int actionPage;

    /**
     * Each m_7856_ pass assigns only the fields of the tab it builds. Fields of other tabs keep
     * whatever instance an earlier pass created, or null if that tab was never opened, which is
     * why trimmedText accepts a null field.
     */
    private EditBox nameField;
    private EditBox subnameField;
    private EditBox skinField;
    private EditBox cloneField;
    private EditBox lookRangeField;
    private EditBox aiRangeField;
    private EditBox aiSpeedField;
    private EditBox aiRadiusField;
    private EditBox aiStopDistanceField;
    private EditBox aiTeleportDistanceField;
    private EditBox aiAmbientEmoteField;
    private EditBox aiAmbientIntervalField;
    private EditBox aiGreetingMessageField;
    private EditBox aiGreetingCooldownField;
    private EditBox aiGreetingEmoteField;
    private EditBox commandField;
    private EditBox messageField;
    private EditBox soundField;
    private EditBox soundVolumeField;
    private EditBox soundPitchField;
    private EditBox clickEmoteField;
    private EditBox nearEmoteField;
    private EditBox nearRadiusField;
    private EditBox clickCooldownField;
    private EditBox nearCooldownField;
    private EditBox permissionField;
    private EditBox waypointIndexField;
    private EditBox waypointWaitField;
    private EditBox waypointSpeedField;
    private EditBox waypointLookField;
    private EditBox waypointEmoteField;
    private EditBox waypointCommandField;
    private EditBox advancedPrimaryField;
    private EditBox advancedSecondaryField;
    private EditBox advancedTertiaryField;
    private EditBox advancedRemoveIndexField;
    private EditBox conditionValueField;
    private EditBox conditionRemoveIndexField;
    private EditBox dialogueStartField;
    private EditBox dialoguePageIdField;
    private EditBox dialoguePageTextField;
    private EditBox dialogueOptionPageField;
    private EditBox dialogueOptionLabelField;
    private EditBox dialogueOptionValueField;
    private EditBox dialogueOptionRemoveIndexField;
    private EditBox appearanceMainHandField;
    private EditBox appearanceOffHandField;
    private EditBox appearanceHeadField;
    private EditBox appearanceChestField;
    private EditBox appearanceLegsField;
    private EditBox appearanceFeetField;
    private EditBox transferFileField;
    private EditBox transferTargetField;

    /**
     * Null until the first addTabButtons call; updateTabButtons checks for that before touching
     * them.
     */
    private Button sidebarUpButton;
    private Button sidebarDownButton;

    public NpcEditorScreen(NpcEditorState state) {
        super(Component.m_237113_("NPC Editor"));
        this.state = state;
    }

    /**
     * Rebuilds the whole screen for the current size and selected tab. Each pass creates new
     * fields seeded from state or with empty text, so text typed but never applied is not carried
     * into the new fields.
     */
    @Override
    protected void m_7856_() {
        // The lists are cleared after the super call so that no widget from the previous pass is
        // still drawn or repositioned by this class.
        super.m_7856_();
        fixedWidgets.clear();
        scrollableWidgets.clear();
        // Example for a 400 by 300 screen: panelWidth = min(500, 376) = 376, panelHeight =
        // min(540, 280) = 280, panelX = (400 - 376) / 2 = 12 and panelY = (300 - 280) / 2 = 10.
        panelWidth = Math.min(PANEL_WIDTH, this.f_96543_ - 24);
        panelHeight = Math.min(PANEL_HEIGHT, this.f_96544_ - 20);
        panelX = (this.f_96543_ - panelWidth) / 2;
        panelY = (this.f_96544_ - panelHeight) / 2;
        // The saved offset is restored before any widget exists. It can only be clamped once the
        // tab's widgets are built, because the content height depends on them.
        contentScroll = contentScrollByTab.getOrDefault(selectedTab, 0);

        // The sidebar is clamped for the new panel height and then shifted to show the selected
        // tab. This has to happen before addTabButtons, which places the buttons using
        // sidebarScroll.
        clampSidebarScroll();
        ensureSelectedTabVisible();
        addHeaderButtons();
        addTabButtons();

        // Only the selected tab's widgets are created. Because this is a switch statement, a new
        // NpcEditorTab constant would build nothing here without a compile error, unlike the
        // switch expressions further down.
        switch (selectedTab) {
            case GENERAL -> initGeneralTab();
            case POSITION -> initPositionTab();
            case BRAIN -> initBrainTab();
            case ACTIONS -> initActionsTab();
            case FEEDBACK -> initFeedbackTab();
            case EMOTES -> initEmotesTab();
            case LOGIC -> initLogicTab();
            case DIALOGUE -> initDialogueTab();
            case STYLE -> initStyleTab();
        }
        // Clamping has to follow the init call, because maxContentScroll reads the bottoms of the
        // widgets just added. updateScrollableWidgets then moves every widget to its scrolled
        // position and hides those outside the viewport.
        clampContentScroll();
        updateScrollableWidgets();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
    }

    @Override
    public void m_88315_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // Background layers go first, each painting over the previous one: a dark border one pixel
        // outside the panel, the panel gradient, the sidebar column, the header band, the preview
        // box and the content box.
        context.m_280509_(panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY + panelHeight + 1, 0xAA000000);
        context.m_280024_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xF40C1218, 0xF4080C10);
        context.m_280024_(panelX, panelY, panelX + SIDEBAR_WIDTH, panelY + panelHeight, 0xFF121C28, 0xFF0B1118);
        context.m_280024_(panelX, panelY, panelX + panelWidth, panelY + 58, 0xFF1A4A69, 0xFF0F1C28);
        context.m_280509_(contentX(), panelY + 70, panelX + panelWidth - 12, panelY + 126, 0xCC111923);
        context.m_280509_(contentX(), contentTop(), panelX + panelWidth - 12, panelY + panelHeight - 30, 0x880C131B);
        // Content cards and scrollable widgets are drawn between m_280588_, which is given the
        // content viewport rectangle, and m_280618_.
        context.m_280588_(contentViewportLeft(), contentViewportTop(), contentViewportRight(), contentViewportBottom());
        renderContentPanels(context);
        renderScrollableWidgets(context, mouseX, mouseY, delta);
        context.m_280618_();
        // Fixed widgets and the text overlays come after m_280618_, so they are drawn over the
        // content layers.
        renderFixedWidgets(context, mouseX, mouseY, delta);
        renderHeaderOverlay(context);
        renderSidebarOverlay(context);
        renderPreviewOverlay(context);
        renderTabOverlay(context);
        renderStatusOverlay(context);
        renderContentScrollOverlay(context);
    }

    /**
     * Left empty; the panel's own background fills are drawn at the start of m_88315_ instead.
     */
    @Override
    public void m_280273_(GuiGraphics context) {
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Mouse-wheel handling. The sidebar is checked first, but the two regions cannot overlap: the
     * sidebar ends at panelX + 104 and the content area starts at panelX + 114.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        if (isMouseOverSidebar(mouseX, mouseY) && maxSidebarScroll() > 0 && amount != 0.0D) {
            // Only the sign of amount counts, so any positive amount moves 40 pixels toward the
            // top (step -40) and any negative amount moves 40 pixels toward the bottom, whatever
            // the magnitude.
            int step = -(int) Math.signum(amount) * 40;
            scrollSidebarBy(step);
            return true;
        }
        // The hover test for content starts at panelY + 70, so the wheel over the preview box also
        // scrolls the form. Each step is 24 pixels.
        if (isMouseOverContent(mouseX, mouseY) && maxContentScroll() > 0 && amount != 0.0D) {
            int step = -(int) Math.signum(amount) * 24;
            scrollContentBy(step);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, amount);
    }

    /**
     * Header buttons are fixed widgets aligned to the panel's right edge, so they stay in place
     * while the form scrolls.
     */
    private void addHeaderButtons() {
        addFixedWidget(new StudioButtonWidget(panelX + panelWidth - 180, panelY + 10, 82, FIELD_HEIGHT,
                Component.m_237113_("Refresh"),
                button -> runCommand("npcpremium gui " + state.npcName, "Reloaded editor snapshot.", 0x8FE7FF),
                StudioButtonWidget.Style.HEADER, 0x8FE7FF));
        // Done only calls m_7379_; it sends no command.
        addFixedWidget(new StudioButtonWidget(panelX + panelWidth - 90, panelY + 10, 78, FIELD_HEIGHT,
                Component.m_237113_("Done"),
                button -> m_7379_(),
                StudioButtonWidget.Style.NEUTRAL, 0x9BB3C7));
    }

    /**
     * Recreates the two sidebar arrows and one button per tab. The previous button list is cleared
     * first, because m_7856_ runs this on every rebuild.
     */
    private void addTabButtons() {
        tabButtons.clear();
        // Both arrows are always created here; updateTabButtons hides them when the tab list fits
        // in the sidebar, and disables whichever end has already been reached.
        sidebarUpButton = addFixedWidget(new StudioButtonWidget(panelX + SIDEBAR_WIDTH - 28, panelY + 50, 18, 18,
                Component.m_237113_("^"),
                button -> scrollSidebarBy(-40),
                StudioButtonWidget.Style.TAB, 0x9BB3C7));
        sidebarDownButton = addFixedWidget(new StudioButtonWidget(panelX + SIDEBAR_WIDTH - 28, panelY + panelHeight - 28, 18, 18,
                Component.m_237113_("v"),
                button -> scrollSidebarBy(40),
                StudioButtonWidget.Style.TAB, 0x9BB3C7));
        for (NpcEditorTab tab : NpcEditorTab.values()) {
            int y = tabButtonY(tab);
            // tabLabel pads the title with leading spaces, which leaves room for the item icon
            // that renderSidebarOverlay draws at panelX + 16. The selected tab gets the TAB_ACTIVE
            // style.
            Button button = addFixedWidget(new StudioButtonWidget(panelX + 10, y, TAB_WIDTH, TAB_HEIGHT, tabLabel(tab),
                    pressed -> switchTab(tab),
                    tab == selectedTab ? StudioButtonWidget.Style.TAB_ACTIVE : StudioButtonWidget.Style.TAB,
                    tab.accentColor()));
            tabButtons.add(button);
        }
        // Applied at once, so buttons outside the sidebar viewport are hidden before the first
        // frame.
        updateTabButtons();
    }

    /**
     * Each form starts 16 pixels in and 18 pixels below contentTop, just under the first card's
     * title. Rows are spaced 28 pixels apart, and these are unscrolled coordinates, which is what
     * addScrollableWidget records as baseY.
     */
    private void initGeneralTab() {
        int left = contentX() + 16;
        int top = contentTop() + 18;

        nameField = addField(left, top, 208, state.titleRaw, "Main name");
        // A blank field sends the clear form of the command instead of a name. state.titleRaw
        // takes the field text as it stands, so text of spaces only makes the preview show the
        // "<no name>" placeholder.
        addActionButton(left + 214, top, 60, "Apply", button -> {
            if (nameField.m_94155_().isBlank()) {
                runCommand("npcpremium name " + state.npcName + " clear", "Main name cleared.", 0xF3D66B);
            } else {
                runCommand("npcpremium name " + state.npcName + " " + nameField.m_94155_(), "Main name updated.", 0x8EF0A0);
            }
            state.titleRaw = nameField.m_94155_();
        });
        // Reset empties the field and state at the same time, so the preview updates at once
        // without a rebuild.
        addActionButton(left + 278, top, 64, "Reset", button -> {
            nameField.m_94144_("");
            runCommand("npcpremium name " + state.npcName + " clear", "Main name cleared.", 0xF3D66B);
            state.titleRaw = "";
        });

        // Same pattern as the main name, with the subtitle going to state.subtitleRaw.
        subnameField = addField(left, top + 28, 208, state.subtitleRaw, "Top subname");
        addActionButton(left + 214, top + 28, 60, "Apply", button -> {
            if (subnameField.m_94155_().isBlank()) {
                runCommand("npcpremium subname " + state.npcName + " clear", "Subname cleared.", 0xF3D66B);
            } else {
                runCommand("npcpremium subname " + state.npcName + " " + subnameField.m_94155_(), "Subname updated.", 0x8EF0A0);
            }
            state.subtitleRaw = subnameField.m_94155_();
        });
        addActionButton(left + 278, top + 28, 64, "Reset", button -> {
            subnameField.m_94144_("");
            runCommand("npcpremium subname " + state.npcName + " clear", "Subname cleared.", 0xF3D66B);
            state.subtitleRaw = "";
        });

        // Same pattern for the skin; a blank field or Clear both send "skin <npc> clear".
        skinField = addField(left, top + 56, 208, state.skinNick, "Player skin nick");
        addActionButton(left + 214, top + 56, 60, "Apply", button -> {
            if (skinField.m_94155_().isBlank()) {
                runCommand("npcpremium skin " + state.npcName + " clear", "Custom skin removed.", 0xF3D66B);
            } else {
                runCommand("npcpremium skin " + state.npcName + " " + skinField.m_94155_(), "Skin updated.", 0x8EF0A0);
            }
            state.skinNick = skinField.m_94155_();
        });
        addActionButton(left + 278, top + 56, 64, "Clear", button -> {
            skinField.m_94144_("");
            runCommand("npcpremium skin " + state.npcName + " clear", "Custom skin removed.", 0xF3D66B);
            state.skinNick = "";
        });

        // Quick actions only send commands and leave state unchanged.
        addActionButton(left, top + 92, 108, "Teleport", button -> runCommand("npcpremium tp " + state.npcName,
                "Teleported to NPC.", 0x8FE7FF));
        addActionButton(left + 116, top + 92, 108, "Move Here", button -> runCommand("npcpremium move " + state.npcName,
                "NPC moved to your crosshair.", 0x8FE7FF));
        addActionButton(left + 232, top + 92, 110, "Open Info", button -> runCommand("npcpremium info " + state.npcName,
                "Printed NPC info to chat.", 0x8FE7FF));

        // Starts empty on every rebuild, since there is no state value for it.
        cloneField = addField(left, top + 124, 178, "", "Clone as...");
        // A blank clone name is rejected with status colour 0xFF9B9B, the colour used for every
        // rejected input here, and nothing is sent.
        addActionButton(left + 186, top + 124, 72, "Clone", button -> {
            if (cloneField.m_94155_().isBlank()) {
                setStatus("Enter a new NPC name for clone.", 0xFF9B9B);
                return;
            }
            runCommand("npcpremium clone " + state.npcName + " " + cloneField.m_94155_(), "Clone command sent.", 0x8EF0A0);
        });
        addActionButton(left + 266, top + 124, 76, "Refresh", button -> runCommand("npcpremium gui " + state.npcName,
                "Reloaded editor snapshot.", 0x8FE7FF));
    }

    private void initPositionTab() {
        int left = contentX() + 16;
        int top = contentTop() + 18;

        // The rotate buttons pass fixed words ("here", "flat", "north" and so on) after the NPC
        // name and do not touch state.
        addActionButton(left, top, 78, "Rotate", button -> runCommand("npcpremium rotate " + state.npcName + " here",
                "Copied current look direction.", 0x8EF0A0));
        addActionButton(left + 82, top, 78, "Flat", button -> runCommand("npcpremium rotate " + state.npcName + " flat",
                "Flattened pitch to 0.", 0x8EF0A0));
        addActionButton(left + 164, top, 44, "North", button -> runCommand("npcpremium rotate " + state.npcName + " north",
                "Facing north.", 0x8EF0A0));
        addActionButton(left + 212, top, 44, "South", button -> runCommand("npcpremium rotate " + state.npcName + " south",
                "Facing south.", 0x8EF0A0));
        addActionButton(left + 260, top, 44, "East", button -> runCommand("npcpremium rotate " + state.npcName + " east",
                "Facing east.", 0x8EF0A0));
        addActionButton(left + 308, top, 44, "West", button -> runCommand("npcpremium rotate " + state.npcName + " west",
                "Facing west.", 0x8EF0A0));

        // The label reflects state.lookMode at build time. Pressing it sends the other mode,
        // stores it and rebuilds so the label flips; any mode other than NEAREST_PLAYER switches
        // to NEAREST_PLAYER.
        addActionButton(left, top + 36, 120, state.lookMode == NpcLookMode.NEAREST_PLAYER ? "Look: nearest" : "Look: static", button -> {
            NpcLookMode nextMode = state.lookMode == NpcLookMode.NEAREST_PLAYER ? NpcLookMode.STATIC : NpcLookMode.NEAREST_PLAYER;
            runCommand("npcpremium look " + state.npcName + " " + nextMode.serializedName(), "Look mode -> " + nextMode.serializedName(), 0x8FE7FF);
            state.lookMode = nextMode;
            rebuild();
        });
        // formatFloat writes two decimals with Locale.ROOT, e.g. 8.0 becomes "8.00", so the text
        // always uses a dot and parses back with Float.parseFloat.
        lookRangeField = addField(left + 126, top + 36, 58, formatFloat(state.lookRange), "Range");
        addActionButton(left + 190, top + 36, 62, "Set", button -> {
            // parseFloat returns null after setting an error status. In that case no command is
            // sent and state.lookRange keeps its old value.
            Float range = parseFloat(lookRangeField, "look range");
            if (range != null) {
                runCommand("npcpremium look " + state.npcName + " range " + range, "Look range updated.", 0x8EF0A0);
                state.lookRange = range;
            }
        });

        // Flips damageAllowed, picks the status colour from the new value and rebuilds so the
        // button label and its style follow.
        addActionButton(left, top + 70, 124, state.damageAllowed ? "Damage: on" : "Damage: off", button -> {
            boolean next = !state.damageAllowed;
            runCommand("npcpremium damage " + state.npcName + " " + (next ? "on" : "off"),
                    "Damage -> " + (next ? "on" : "off"), next ? 0x8EF0A0 : 0xF3D66B);
            state.damageAllowed = next;
            rebuild();
        });
        addActionButton(left + 130, top + 70, 110, "Move Here", button -> runCommand("npcpremium move " + state.npcName,
                "NPC moved to your crosshair.", 0x8FE7FF));
        addActionButton(left + 246, top + 70, 106, "Teleport", button -> runCommand("npcpremium tp " + state.npcName,
                "Teleported to NPC.", 0x8FE7FF));

        // The AI buttons on this tab only print information or move the NPC; they do not change
        // state.
        addActionButton(left, top + 106, 168, "AI Brain Status", button -> runCommand("npcpremium ai " + state.npcName + " status",
                "Printed AI status to chat.", 0x98A8FF));
        addActionButton(left + 176, top + 106, 176, "Refresh Position",
                button -> runCommand("npcpremium gui " + state.npcName, "Reloaded editor snapshot.", 0x8FE7FF));
    }

    private void initBrainTab() {
        int left = contentX() + 16;
        int top = contentTop() + 18;

        // Cycles with NpcAiMode.next(), sends the chosen mode, stores it and rebuilds so the label
        // shows it.
        addActionButton(left, top, 122, "AI: " + state.aiMode.serializedName(), button -> {
            NpcAiMode nextMode = state.aiMode.next();
            runCommand("npcpremium ai " + state.npcName + " mode " + nextMode.serializedName(),
                    "AI mode -> " + nextMode.serializedName(), 0x98A8FF);
            state.aiMode = nextMode;
            rebuild();
        });
        addActionButton(left + 128, top, 86, "Set Home", button -> runCommand("npcpremium ai " + state.npcName + " home",
                "AI home saved.", 0x8FE7FF));
        addActionButton(left + 220, top, 132, "AI Info", button -> runCommand("npcpremium ai " + state.npcName + " status",
                "Printed AI status to chat.", 0x98A8FF));

        // Range, speed and radius share one row, each an 54-pixel field with its own Set button.
        // Each sends its value only if it parses as a float, then stores it in state.
        aiRangeField = addField(left, top + 28, 54, formatFloat(state.aiRange), "Range");
        addActionButton(left + 58, top + 28, 54, "Set", button -> {
            Float value = parseFloat(aiRangeField, "ai range");
            if (value != null) {
                runCommand("npcpremium ai " + state.npcName + " range " + value, "AI range updated.", 0x8EF0A0);
                state.aiRange = value;
            }
        });
        aiSpeedField = addField(left + 120, top + 28, 54, formatFloat(state.aiSpeed), "Speed");
        addActionButton(left + 178, top + 28, 54, "Set", button -> {
            Float value = parseFloat(aiSpeedField, "ai speed");
            if (value != null) {
                runCommand("npcpremium ai " + state.npcName + " speed " + value, "AI speed updated.", 0x8EF0A0);
                state.aiSpeed = value;
            }
        });
        aiRadiusField = addField(left + 240, top + 28, 54, formatFloat(state.aiRadius), "Radius");
        addActionButton(left + 298, top + 28, 54, "Set", button -> {
            Float value = parseFloat(aiRadiusField, "ai radius");
            if (value != null) {
                runCommand("npcpremium ai " + state.npcName + " radius " + value, "AI radius updated.", 0x8EF0A0);
                state.aiRadius = value;
            }
        });

        aiStopDistanceField = addField(left, top + 56, 54, formatFloat(state.aiStopDistance), "Stop");
        addActionButton(left + 58, top + 56, 54, "Set", button -> {
            Float value = parseFloat(aiStopDistanceField, "ai stop distance");
            if (value != null) {
                runCommand("npcpremium ai " + state.npcName + " stopdistance " + value, "AI stop distance updated.", 0x8EF0A0);
                state.aiStopDistance = value;
            }
        });
        aiTeleportDistanceField = addField(left + 120, top + 56, 62, formatFloat(state.aiTeleportDistance), "Teleport");
        addActionButton(left + 186, top + 56, 70, "Set", button -> {
            Float value = parseFloat(aiTeleportDistanceField, "ai teleport range");
            if (value != null) {
                runCommand("npcpremium ai " + state.npcName + " teleportrange " + value, "AI teleport range updated.", 0x8EF0A0);
                state.aiTeleportDistance = value;
            }
        });
        // Whole numbers only; parseInt rejects "1.5" and sets the "Invalid ai ambient interval."
        // status.
        aiAmbientIntervalField = addField(left + 264, top + 56, 58, Integer.toString(state.aiAmbientEmoteInterval), "Ambient");
        addActionButton(left + 326, top + 56, 26, ">", button -> {
            Integer value = parseInt(aiAmbientIntervalField, "ai ambient interval");
            if (value != null) {
                runCommand("npcpremium ai " + state.npcName + " ambientinterval " + value, "Ambient interval updated.", 0x8EF0A0);
                state.aiAmbientEmoteInterval = value;
            }
        });

        // Apply refuses a blank emote and points to the separate Ambient Off button, which sends
        // "off" and empties the stored name.
        aiAmbientEmoteField = addField(left, top + 92, 190, state.aiAmbientEmoteName, "Ambient emote");
        addActionButton(left + 196, top + 92, 62, "Apply", button -> {
            if (aiAmbientEmoteField.m_94155_().isBlank()) {
                setStatus("Enter an ambient emote or use Off.", 0xFF9B9B);
                return;
            }
            runCommand("npcpremium ai " + state.npcName + " ambientemote " + aiAmbientEmoteField.m_94155_(), "Ambient emote updated.", 0x8EF0A0);
            state.aiAmbientEmoteName = aiAmbientEmoteField.m_94155_();
        });
        addActionButton(left + 264, top + 92, 88, "Ambient Off", button -> {
            runCommand("npcpremium ai " + state.npcName + " ambientemote off", "Ambient emote cleared.", 0xF3D66B);
            state.aiAmbientEmoteName = "";
            rebuild();
        });

        // The text is passed after "greeting message" unchanged, so any spaces in it stay in the
        // command.
        aiGreetingMessageField = addField(left, top + 122, 238, state.aiGreetingMessageRaw, "Greeting message with & and placeholders");
        addActionButton(left + 244, top + 122, 54, "Apply", button -> {
            if (aiGreetingMessageField.m_94155_().isBlank()) {
                setStatus("Enter a greeting message or use Clear.", 0xFF9B9B);
                return;
            }
            runCommand("npcpremium ai " + state.npcName + " greeting message " + aiGreetingMessageField.m_94155_(), "AI greeting message updated.", 0x8EF0A0);
            state.aiGreetingMessageRaw = aiGreetingMessageField.m_94155_();
        });
        addActionButton(left + 304, top + 122, 48, "Clear", button -> {
            runCommand("npcpremium ai " + state.npcName + " greeting clear", "AI greeting message cleared.", 0xF3D66B);
            state.aiGreetingMessageRaw = "";
            rebuild();
        });

        // Cooldown takes an integer; the greeting emote beside it needs a non-blank name, and its
        // Off button clears it.
        aiGreetingCooldownField = addField(left, top + 150, 58, Integer.toString(state.aiGreetingCooldown), "Greet");
        addActionButton(left + 62, top + 150, 52, "Set", button -> {
            Integer value = parseInt(aiGreetingCooldownField, "ai greeting cooldown");
            if (value != null) {
                runCommand("npcpremium ai " + state.npcName + " greeting cooldown " + value, "Greeting cooldown updated.", 0x8EF0A0);
                state.aiGreetingCooldown = value;
            }
        });
        aiGreetingEmoteField = addField(left + 122, top + 150, 126, state.aiGreetingEmoteName, "Greeting emote");
        addActionButton(left + 252, top + 150, 48, "Set", button -> {
            if (aiGreetingEmoteField.m_94155_().isBlank()) {
                setStatus("Enter a greeting emote or use Off.", 0xFF9B9B);
                return;
            }
            runCommand("npcpremium ai " + state.npcName + " greeting emote " + aiGreetingEmoteField.m_94155_(), "Greeting emote updated.", 0x8EF0A0);
            state.aiGreetingEmoteName = aiGreetingEmoteField.m_94155_();
        });
        addActionButton(left + 304, top + 150, 48, "Off", button -> {
            runCommand("npcpremium ai " + state.npcName + " greeting emote off", "Greeting emote cleared.", 0xF3D66B);
            state.aiGreetingEmoteName = "";
            rebuild();
        });

        // Presets only send the preset name and rebuild. State is not changed, so the tab keeps
        // showing the values it had before the preset.
        addActionButton(left, top + 182, 82, "Host", button -> applyAiPreset("host"));
        addActionButton(left + 90, top + 182, 82, "Guard", button -> applyAiPreset("guard"));
        addActionButton(left + 180, top + 182, 82, "Pet", button -> applyAiPreset("pet"));
        addActionButton(left + 270, top + 182, 82, "Show", button -> applyAiPreset("showcase"));
        addActionButton(left, top + 210, 82, "Shy", button -> applyAiPreset("shy"));
        addActionButton(left + 90, top + 210, 82, "Mirror", button -> applyAiPreset("mirror"));
        addActionButton(left + 180, top + 210, 82, "Patrol", button -> applyAiPreset("patrol"));
        addActionButton(left + 270, top + 210, 82, "Route List", button -> runCommand("npcpremium ai " + state.npcName + " waypoint list",
                "Printed route to chat.", 0x98A8FF));

        // The local waypoint count goes up by one at once, which updates the route chip and the
        // default index field after the rebuild.
        addActionButton(left, top + 238, 106, "Add Waypoint", button -> {
            runCommand("npcpremium ai " + state.npcName + " waypoint add", "Added patrol waypoint.", 0x8EF0A0);
            state.aiWaypointCount++;
            rebuild();
        });
        addActionButton(left + 114, top + 238, 110, "Remove Last", button -> removeLastWaypoint());
        addActionButton(left + 232, top + 238, 120, "Clear Route", button -> {
            runCommand("npcpremium ai " + state.npcName + " waypoint clear", "Cleared patrol route.", 0xF3D66B);
            state.aiWaypointCount = 0;
            rebuild();
        });

        // Defaults to "1" when the route has points and to empty otherwise. Indices are 1-based,
        // and parsePositiveInt rejects anything below 1.
        waypointIndexField = addField(left, top + 266, 40, state.aiWaypointCount > 0 ? "1" : "", "Idx");
        waypointWaitField = addField(left + 46, top + 266, 44, "", "Wait");
        // Both values are parsed before the null check, so when both are bad the status shows the
        // later error, e.g. "Invalid waypoint wait." instead of the index error.
        addActionButton(left + 94, top + 266, 38, "Set", button -> {
            Integer index = parsePositiveInt(waypointIndexField, "waypoint index");
            Integer wait = parseInt(waypointWaitField, "waypoint wait");
            if (index != null && wait != null) {
                runCommandAndRefresh("npcpremium ai " + state.npcName + " waypoint wait " + index + " " + wait, "Waypoint wait updated.", 0x8EF0A0);
            }
        });
        waypointSpeedField = addField(left + 138, top + 266, 48, "", "Speed");
        // Waypoint edits use runCommandAndRefresh and store nothing locally, since state keeps
        // only the waypoint count.
        addActionButton(left + 190, top + 266, 38, "Set", button -> {
            Integer index = parsePositiveInt(waypointIndexField, "waypoint index");
            Float speed = parseFloat(waypointSpeedField, "waypoint speed");
            if (index != null && speed != null) {
                runCommandAndRefresh("npcpremium ai " + state.npcName + " waypoint speed " + index + " " + speed, "Waypoint speed updated.", 0x8EF0A0);
            }
        });
        // The ">" button sets a yaw for the indexed point, and "X" beside it sends "clear" for
        // that point's look.
        waypointLookField = addField(left + 234, top + 266, 54, "", "Yaw");
        addActionButton(left + 292, top + 266, 26, ">", button -> {
            Integer index = parsePositiveInt(waypointIndexField, "waypoint index");
            Float yaw = parseFloat(waypointLookField, "waypoint yaw");
            if (index != null && yaw != null) {
                runCommandAndRefresh("npcpremium ai " + state.npcName + " waypoint look " + index + " " + yaw, "Waypoint look updated.", 0x8EF0A0);
            }
        });
        addActionButton(left + 322, top + 266, 30, "X", button -> {
            Integer index = parsePositiveInt(waypointIndexField, "waypoint index");
            if (index != null) {
                runCommandAndRefresh("npcpremium ai " + state.npcName + " waypoint look " + index + " clear", "Waypoint look cleared.", 0xF3D66B);
            }
        });

        // trimmedText returns null for blank text, so Set with an empty emote field does nothing
        // and shows no status, unlike Off.
        waypointEmoteField = addField(left, top + 294, 106, "", "Point emote");
        addActionButton(left + 110, top + 294, 40, "Set", button -> {
            Integer index = parsePositiveInt(waypointIndexField, "waypoint index");
            String emote = trimmedText(waypointEmoteField);
            if (index != null && emote != null) {
                runCommandAndRefresh("npcpremium ai " + state.npcName + " waypoint emote " + index + " " + emote, "Waypoint emote updated.", 0x8EF0A0);
            }
        });
        addActionButton(left + 154, top + 294, 36, "Off", button -> {
            Integer index = parsePositiveInt(waypointIndexField, "waypoint index");
            if (index != null) {
                runCommandAndRefresh("npcpremium ai " + state.npcName + " waypoint emote " + index + " off", "Waypoint emote cleared.", 0xF3D66B);
            }
        });
        waypointCommandField = addField(left + 196, top + 294, 112, "", "Arrival command");
        // The Cmd button does double duty: a blank command field sends "clear" for that waypoint,
        // and any other text sets it.
        addActionButton(left + 312, top + 294, 40, "Cmd", button -> {
            Integer index = parsePositiveInt(waypointIndexField, "waypoint index");
            if (index == null) {
                return;
            }
            String command = trimmedText(waypointCommandField);
            if (command == null) {
                runCommandAndRefresh("npcpremium ai " + state.npcName + " waypoint command " + index + " clear", "Waypoint command cleared.", 0xF3D66B);
            } else {
                runCommandAndRefresh("npcpremium ai " + state.npcName + " waypoint command " + index + " " + command, "Waypoint command updated.", 0x8EF0A0);
            }
        });
    }

    /**
     * The advanced-action row and the condition row each keep a pending mode on the screen. The
     * value fields are read only when Add is pressed.
     */
    private void initLogicTab() {
        int left = contentX() + 16;
        int top = contentTop() + 18;

        // Cycling the mode rebuilds the tab, so the three fields come back empty with the new
        // mode's hints.
        addActionButton(left, top, 112, pendingAdvancedActionMode.buttonLabel(), button -> {
            pendingAdvancedActionMode = pendingAdvancedActionMode.next();
            rebuild();
        });
        advancedPrimaryField = addField(left + 118, top, 168, "", pendingAdvancedActionMode.primaryHint());
        addActionButton(left + 292, top, 60, "Add", button -> addAdvancedAction());

        // The secondary and tertiary fields are built for every mode; their hint is an empty
        // string for modes that do not read them.
        advancedSecondaryField = addField(left, top + 28, 108, "", pendingAdvancedActionMode.secondaryHint());
        advancedTertiaryField = addField(left + 114, top + 28, 108, "", pendingAdvancedActionMode.tertiaryHint());
        // Takes a 1-based index, as parsePositiveInt requires.
        advancedRemoveIndexField = addField(left + 228, top + 28, 48, "", "Del#");
        addActionButton(left + 282, top + 28, 70, "Remove", button -> removeAdvancedAction());
        addActionButton(left, top + 56, 82, "List", button -> runCommand("npcpremium action list " + state.npcName,
                "Printed advanced actions to chat.", 0x7CE0B8));
        // Clear is followed by a gui refresh, since the local advanced-action count is not changed
        // here.
        addActionButton(left + 88, top + 56, 82, "Clear", button -> runCommandAndRefresh("npcpremium action clear " + state.npcName,
                "Cleared advanced actions.", 0xF3D66B));
        addActionButton(left + 176, top + 56, 84, "Validate", button -> runCommand("npcpremium validate " + state.npcName,
                "Validation printed to chat.", 0x8FE7FF));
        addActionButton(left + 266, top + 56, 86, "Debug", button -> runCommand("npcpremium debug " + state.npcName,
                "Debug printed to chat.", 0x8FE7FF));

        // The condition mode cycles through all six ConditionMode values and wraps around after
        // CHANCE.
        addActionButton(left, top + 112, 112, pendingConditionMode.buttonLabel(), button -> {
            pendingConditionMode = pendingConditionMode.next();
            rebuild();
        });
        conditionValueField = addField(left + 118, top + 112, 168, "", pendingConditionMode.valueHint());
        addActionButton(left + 292, top + 112, 60, "Add", button -> addInteractionCondition());
        conditionRemoveIndexField = addField(left, top + 140, 56, "", "Del#");
        addActionButton(left + 62, top + 140, 70, "Remove", button -> removeInteractionCondition());
        addActionButton(left + 138, top + 140, 64, "List", button -> runCommand("npcpremium condition list " + state.npcName,
                "Printed conditions to chat.", 0x7CE0B8));
        addActionButton(left + 208, top + 140, 64, "Clear", button -> runCommandAndRefresh("npcpremium condition clear " + state.npcName,
                "Cleared conditions.", 0xF3D66B));
        // The "Placeholders" command takes no NPC name.
        addActionButton(left + 278, top + 140, 74, "Placeholders", button -> runCommand("npcpremium placeholders",
                "Built-in placeholders printed to chat.", 0x8FE7FF));
    }

    /**
     * Click actions are kept both on the server and in state.clickActions. Local edits mirror each
     * command that is sent, and rows show five entries per page.
     */
    private void initActionsTab() {
        int left = contentX() + 16;
        int top = contentTop() + 18;

        commandField = addField(left, top, 222, "", "Command without or with /");
        // Switches between PLAYER and CONSOLE locally; the mode is only sent with the next Add.
        addActionButton(left + 228, top, 68, pendingActionMode.serializedName(), button -> {
            pendingActionMode = pendingActionMode == NpcActionMode.PLAYER ? NpcActionMode.CONSOLE : NpcActionMode.PLAYER;
            rebuild();
        });
        // Example: after adding the seventh action the list holds 7 entries, so actionPage = (7 -
        // 1) / 5 = 1 (the second page) and selectedActionIndex = 6, which puts the new entry on
        // screen and selected.
        addActionButton(left + 300, top, 52, "Add", button -> {
            if (commandField.m_94155_().isBlank()) {
                setStatus("Enter a click command first.", 0xFF9B9B);
                return;
            }
            runCommand("npcpremium onclick add " + state.npcName + " " + pendingActionMode.serializedName() + " " + commandField.m_94155_(),
                    "Click action added.", 0x8EF0A0);
            // The list entry keeps the command text with strip() applied.
            state.clickActions.add(new NpcEditorState.ClickActionEntry(pendingActionMode, commandField.m_94155_().strip()));
            commandField.m_94144_("");
            actionPage = Math.max(0, (state.clickActions.size() - 1) / 5);
            selectedActionIndex = state.clickActions.size() - 1;
            rebuild();
        });

        // Prev stops at page 0. Next only advances while (actionPage + 1) * 5 is below the size,
        // so with exactly 5 actions 5 < 5 fails and there is no second page.
        addActionButton(left, top + 28, 70, "Prev", button -> {
            if (actionPage > 0) {
                actionPage--;
                rebuild();
            }
        });
        addActionButton(left + 74, top + 28, 70, "Next", button -> {
            if ((actionPage + 1) * 5 < state.clickActions.size()) {
                actionPage++;
                rebuild();
            }
        });
        // Clearing resets selection and paging with the list, so no stale index or page points
        // past the end.
        addActionButton(left + 214, top + 28, 66, "Clear", button -> {
            runCommand("npcpremium onclick clear " + state.npcName, "Cleared all click actions.", 0xF3D66B);
            state.clickActions.clear();
            selectedActionIndex = -1;
            actionPage = 0;
            rebuild();
        });
        addActionButton(left + 284, top + 28, 68, "Remove", button -> removeSelectedAction());

        // Builds at most five row buttons, starting at the first index of the current page, and
        // stops early on a short last page.
        int startIndex = actionPage * 5;
        for (int row = 0; row < 5; row++) {
            int index = startIndex + row;
            if (index >= state.clickActions.size()) {
                break;
            }
            NpcEditorState.ClickActionEntry entry = state.clickActions.get(index);
            // Example: entry 0 selected gives "> 1. [" + mode + "] " + command, with the command
            // cut to 31 characters by shorten. The row's button style also follows this text, so a
            // command containing "add" is styled SUCCESS.
            String label = ((index == selectedActionIndex) ? "> " : "") + (index + 1) + ". [" + entry.mode().serializedName() + "] " + shorten(entry.command(), 31);
            // index is effectively final inside the loop, so each row's handler keeps its own
            // entry number.
            addActionButton(left, top + 60 + row * 24, 352, label, button -> {
                selectedActionIndex = index;
                setStatus("Selected click action #" + (index + 1), 0x8FE7FF);
                rebuild();
            });
        }
    }

    /**
     * The message row and the sound row each send on their own Apply or Set button. Both mirror
     * what they send into state.
     */
    private void initFeedbackTab() {
        int left = contentX() + 16;
        int top = contentTop() + 18;

        messageField = addField(left, top, 214, state.clickMessageRaw, "Message with & and placeholders");
        // The chat/actionbar toggle only changes state locally. It reaches the server with the
        // next Apply of a non-blank message.
        addActionButton(left + 220, top, 76, state.clickMessageMode.serializedName(), button -> {
            state.clickMessageMode = state.clickMessageMode == NpcMessageMode.CHAT ? NpcMessageMode.ACTIONBAR : NpcMessageMode.CHAT;
            rebuild();
        });
        // A blank message sends "clear" without a mode; otherwise the mode word comes before the
        // message text.
        addActionButton(left + 300, top, 52, "Apply", button -> {
            if (messageField.m_94155_().isBlank()) {
                runCommand("npcpremium message " + state.npcName + " clear", "Click message cleared.", 0xF3D66B);
                state.clickMessageRaw = "";
            } else {
                runCommand("npcpremium message " + state.npcName + " " + state.clickMessageMode.serializedName() + " " + messageField.m_94155_(),
                        "Click message updated.", 0x8EF0A0);
                state.clickMessageRaw = messageField.m_94155_();
            }
        });

        // Volume and pitch start as two-decimal text from state, e.g. "1.00".
        soundField = addField(left, top + 42, 164, state.clickSoundId, "minecraft:sound.id");
        soundVolumeField = addField(left + 170, top + 42, 48, formatFloat(state.clickSoundVolume), "Vol");
        soundPitchField = addField(left + 222, top + 42, 48, formatFloat(state.clickSoundPitch), "Pitch");
        addActionButton(left + 274, top + 42, 38, "Set", button -> applySound());
        // Clearing resets the local volume and pitch to 1.0 as well as the id.
        addActionButton(left + 316, top + 42, 36, "X", button -> {
            runCommand("npcpremium sound " + state.npcName + " clear", "Click sound cleared.", 0xF3D66B);
            state.clickSoundId = "";
            state.clickSoundVolume = 1.0F;
            state.clickSoundPitch = 1.0F;
            rebuild();
        });
    }

    /**
     * Holds the emote triggers, the cooldown and radius values, and the access controls. Every
     * handler here writes its new value into state.
     */
    private void initEmotesTab() {
        int left = contentX() + 16;
        int top = contentTop() + 18;

        clickEmoteField = addField(left, top, 142, state.clickEmoteName, "Click emote");
        // The toggle label shows the enabled flag at build time. Turning it on goes through
        // applyClickEmote and so needs a non-blank name.
        addActionButton(left + 146, top, 72, state.clickEmoteEnabled ? "click on" : "click off", button -> toggleClickEmote());
        addActionButton(left + 222, top, 56, "Apply", button -> applyClickEmote());

        nearEmoteField = addField(left, top + 28, 142, state.nearEmoteName, "Near emote");
        addActionButton(left + 146, top + 28, 72, state.nearEmoteEnabled ? "near on" : "near off", button -> toggleNearEmote());
        addActionButton(left + 222, top + 28, 56, "Apply", button -> applyNearEmote());

        // Near radius is a float; the two cooldowns beside it are integers.
        nearRadiusField = addField(left, top + 60, 52, formatFloat(state.nearRadius), "Near");
        addActionButton(left + 58, top + 60, 48, "Set", button -> {
            Float radius = parseFloat(nearRadiusField, "near radius");
            if (radius != null) {
                runCommand("npcpremium near radius " + state.npcName + " " + radius, "Near radius updated.", 0x8EF0A0);
                state.nearRadius = radius;
            }
        });

        clickCooldownField = addField(left + 118, top + 60, 54, Integer.toString(state.clickCooldown), "Click");
        addActionButton(left + 176, top + 60, 48, "Set", button -> {
            Integer value = parseInt(clickCooldownField, "click cooldown");
            if (value != null) {
                runCommand("npcpremium cooldown click " + state.npcName + " " + value, "Click cooldown updated.", 0x8EF0A0);
                state.clickCooldown = value;
            }
        });

        nearCooldownField = addField(left + 236, top + 60, 54, Integer.toString(state.nearCooldown), "Near");
        addActionButton(left + 294, top + 60, 48, "Set", button -> {
            Integer value = parseInt(nearCooldownField, "near cooldown");
            if (value != null) {
                runCommand("npcpremium cooldown near " + state.npcName + " " + value, "Near cooldown updated.", 0x8EF0A0);
                state.nearCooldown = value;
            }
        });

        // Flips onlyPlayers, sends the new value and rebuilds to relabel the button.
        addActionButton(left, top + 96, 122, state.onlyPlayers ? "onlyplayers on" : "onlyplayers off", button -> {
            boolean next = !state.onlyPlayers;
            runCommand("npcpremium interact onlyplayers " + state.npcName + " " + (next ? "on" : "off"),
                    "onlyplayers -> " + (next ? "on" : "off"), next ? 0x8EF0A0 : 0xF3D66B);
            state.onlyPlayers = next;
            rebuild();
        });

        permissionField = addField(left + 126, top + 96, 154, state.requiredPermission, "Permission node or none");
        addActionButton(left + 284, top + 96, 58, "Apply", button -> {
            // A blank field is sent and stored as the word "none", which the preview treats the
            // same as no permission.
            String nextValue = permissionField.m_94155_().isBlank() ? "none" : permissionField.m_94155_().trim();
            runCommand("npcpremium interact requirepermission " + state.npcName + " " + nextValue,
                    "Permission requirement updated.", 0x8EF0A0);
            state.requiredPermission = nextValue;
        });
    }

    /**
     * Page ids and option labels go through requireWord, so they must be single words; page text
     * and option values may contain spaces.
     */
    private void initDialogueTab() {
        int left = contentX() + 16;
        int top = contentTop() + 18;

        dialogueStartField = addField(left, top, 112, state.dialogueStartPageId, "Start page id");
        // The start page is set by command and then refreshed, so state.dialogueStartPageId is not
        // changed locally.
        addActionButton(left + 118, top, 64, "Set", button -> {
            String pageId = requireWord(dialogueStartField, "dialogue start page");
            if (pageId == null) {
                return;
            }
            runCommandAndRefresh("npcpremium dialogue " + state.npcName + " start " + pageId,
                    "Dialogue start updated.", 0xF2A65A);
        });
        addActionButton(left + 188, top, 54, "Clear", button -> runCommandAndRefresh("npcpremium dialogue " + state.npcName + " start clear",
                "Dialogue start cleared.", 0xF3D66B));
        // Show uses resolveDialoguePageTarget, falling back to the stored start page when the
        // field is blank.
        addActionButton(left + 248, top, 48, "Show", button -> {
            String pageId = resolveDialoguePageTarget(dialogueStartField);
            if (pageId == null) {
                return;
            }
            runCommand("npcpremium dialogue " + state.npcName + " show " + pageId,
                    "Printed dialogue page to chat.", 0xF2A65A);
        });
        addActionButton(left + 302, top, 50, "Pages", button -> runCommand("npcpremium dialogue " + state.npcName + " page list",
                "Printed dialogue pages to chat.", 0xF2A65A));

        dialoguePageIdField = addField(left, top + 56, 82, "", "Page id");
        dialoguePageTextField = addField(left + 88, top + 56, 160, "", "Page text");
        addActionButton(left + 254, top + 56, 46, "Set", button -> setDialoguePage());
        // This Show has no fallback and needs a page id in the field.
        addActionButton(left + 306, top + 56, 46, "Show", button -> {
            String pageId = requireWord(dialoguePageIdField, "dialogue page id");
            if (pageId == null) {
                return;
            }
            runCommand("npcpremium dialogue " + state.npcName + " show " + pageId,
                    "Printed dialogue page to chat.", 0xF2A65A);
        });

        // Remove reads the same page id field as Set and Show.
        addActionButton(left, top + 84, 82, "Remove", button -> removeDialoguePage());
        addActionButton(left + 88, top + 84, 72, "List Pg", button -> runCommand("npcpremium dialogue " + state.npcName + " page list",
                "Printed dialogue pages to chat.", 0xF2A65A));
        addActionButton(left + 166, top + 84, 94, "Clear Pages", button -> runCommandAndRefresh("npcpremium dialogue " + state.npcName + " page clear",
                "Cleared all dialogue pages.", 0xF3D66B));
        addActionButton(left + 266, top + 84, 86, "Refresh", button -> runCommand("npcpremium gui " + state.npcName,
                "Reloaded editor snapshot.", 0x8FE7FF));

        // Option commands take their page from this field, or from the page id field above when
        // this one is blank; see resolveDialogueOptionPage.
        dialogueOptionPageField = addField(left, top + 140, 64, "", "Page");
        dialogueOptionLabelField = addField(left + 70, top + 140, 72, "", "Label");
        // Cycles the option mode and rebuilds, which empties the value field and swaps its hint.
        addActionButton(left + 148, top + 140, 88, pendingDialogueOptionMode.buttonLabel(), button -> {
            pendingDialogueOptionMode = pendingDialogueOptionMode.next();
            rebuild();
        });
        dialogueOptionValueField = addField(left + 242, top + 140, 110, "", pendingDialogueOptionMode.valueHint());

        addActionButton(left, top + 168, 56, "Add", button -> addDialogueOption());
        addActionButton(left + 62, top + 168, 56, "List", button -> listDialogueOptions());
        dialogueOptionRemoveIndexField = addField(left + 124, top + 168, 52, "", "Del#");
        addActionButton(left + 182, top + 168, 64, "Remove", button -> removeDialogueOption());
        addActionButton(left + 252, top + 168, 64, "Clear", button -> clearDialogueOptions());
        // The "?" button sends the same info command as Open Info on the General tab.
        addActionButton(left + 322, top + 168, 30, "?", button -> runCommand("npcpremium info " + state.npcName,
                "Printed NPC info to chat.", 0x8FE7FF));
    }

    /**
     * Holds the pose and equipment controls, the three profile rows and the export and import
     * fields. Every edit here except Profile List and the two transfer commands is followed by a
     * gui refresh.
     */
    private void initStyleTab() {
        int left = contentX() + 16;
        int top = contentTop() + 18;

        // The label shows the pose from state; toggleAppearancePose does not change state, so the
        // label only changes once state does.
        addActionButton(left, top, 132, "Pose: " + state.appearancePose.serializedName(), button -> toggleAppearancePose());
        addActionButton(left + 138, top, 74, "Swing", button -> runCommandAndRefresh("npcpremium appearance swing " + state.npcName,
                "Triggered NPC swing.", 0x9DC2FF));
        addActionButton(left + 218, top, 134, "Profile List", button -> runCommand("npcpremium profile list " + state.npcName,
                "Printed profile state to chat.", 0x9DC2FF));

        // Six slots in a two-column grid: columns 176 pixels apart and rows 28 apart, each with
        // its own Set and X buttons.
        appearanceMainHandField = addAppearanceSlotField(left, top + 48, "Main hand", state.mainHandItemId, "mainhand");
        appearanceOffHandField = addAppearanceSlotField(left + 176, top + 48, "Off hand", state.offHandItemId, "offhand");
        appearanceHeadField = addAppearanceSlotField(left, top + 76, "Head", state.headItemId, "head");
        appearanceChestField = addAppearanceSlotField(left + 176, top + 76, "Chest", state.chestItemId, "chest");
        appearanceLegsField = addAppearanceSlotField(left, top + 104, "Legs", state.legsItemId, "legs");
        appearanceFeetField = addAppearanceSlotField(left + 176, top + 104, "Feet", state.feetItemId, "feet");

        // Rows 28 pixels apart, with a " *" added to the Save label when that profile is saved.
        addProfileRow(left, top + 164, "Default", "default", state.defaultProfileSaved);
        addProfileRow(left, top + 192, "Day", "day", state.dayProfileSaved);
        addProfileRow(left, top + 220, "Night", "night", state.nightProfileSaved);

        // The export file field is shared with import, where it names the file to read.
        transferFileField = addField(left, top + 276, 110, "", "Export file");
        transferTargetField = addField(left + 116, top + 276, 110, "", "Import as");
        addActionButton(left + 232, top + 276, 56, "Export", button -> exportNpcConfig());
        addActionButton(left + 294, top + 276, 58, "Import", button -> importNpcConfig());
    }

    /**
     * Draws the "Editing:" line above the form. On the Actions tab it also draws a page counter,
     * which shows at least one page, e.g. 7 actions give ceil(7 / 5.0) = 2 and "Page 1/2".
     */
    private void renderTabOverlay(GuiGraphics context) {
        int left = contentX() + 12;
        int top = contentTop() + 6;
        context.m_280614_(f_96547_, Component.m_237113_("Editing: " + state.npcName).m_130940_(ChatFormatting.GRAY),
                left, top, 0xA6B8CC, false);
        if (selectedTab == NpcEditorTab.ACTIONS) {
            int totalPages = Math.max(1, (int) Math.ceil(state.clickActions.size() / 5.0D));
            context.m_280614_(f_96547_, Component.m_237113_("Page " + (actionPage + 1) + "/" + totalPages).m_130940_(ChatFormatting.GRAY),
                    panelX + panelWidth - 96, top, 0xA6B8CC, false);
        }
        // A thin track line near the bottom of the panel, with its first 84 pixels in the tab's
        // accent colour.
        context.m_280509_(left, panelY + panelHeight - 39, panelX + panelWidth - 18, panelY + panelHeight - 38, 0x182F4558);
        context.m_280509_(left, panelY + panelHeight - 39, left + 84, panelY + panelHeight - 38, selectedTab.accentColor());
    }

    /**
     * Registers the widget through m_142416_ and also lists it, so that it is drawn by
     * renderFixedWidgets and never moved by content scrolling.
     */
    private <T extends AbstractWidget> T addFixedWidget(T widget) {
        T added = m_142416_(widget);
        fixedWidgets.add(added);
        return added;
    }

    /**
     * baseY is read once, at creation, so callers must pass unscrolled coordinates. Every init
     * method does this by working from contentTop().
     */
    private <T extends AbstractWidget> T addScrollableWidget(T widget) {
        T added = m_142416_(widget);
        scrollableWidgets.add(new ScrollableWidget(added, added.m_252907_()));
        return added;
    }

    /**
     * Fields take the selected tab's accent colour. The widget is returned so that button handlers
     * can read its text later.
     */
    private EditBox addField(int x, int y, int width, String value, String suggestion) {
        EditBox field = new StudioTextFieldWidget(f_96547_, x, y, width, FIELD_HEIGHT, selectedTab.accentColor(), suggestion);
        // A null initial value becomes an empty string. The length limit is set before the value,
        // so an initial value longer than the field's default limit of 32 is not cut.
        field.m_94199_(256);
        field.m_94144_(value == null ? "" : value);
        return addScrollableWidget(field);
    }

    /**
     * The style is derived from the label text by buttonStyle; the overload below takes an
     * explicit style.
     */
    private void addActionButton(int x, int y, int width, String label, Button.OnPress action) {
        addActionButton(x, y, width, label, buttonStyle(label), action);
    }

    private void addActionButton(int x, int y, int width, String label, StudioButtonWidget.Style style, Button.OnPress action) {
        addScrollableWidget(new StudioButtonWidget(x, y, width, FIELD_HEIGHT, Component.m_237113_(label), action,
                style, selectedTab.accentColor()));
    }

    /**
     * Only widgets whose f_93624_ is true are drawn. updateTabButtons sets that flag for the fixed
     * widgets.
     */
    private void renderFixedWidgets(GuiGraphics context, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : fixedWidgets) {
            if (widget.f_93624_) {
                widget.m_88315_(context, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * Same flag test as for fixed widgets. updateScrollableWidgets clears the flag for any widget
     * not fully inside the viewport, so partly visible rows are not drawn.
     */
    private void renderScrollableWidgets(GuiGraphics context, int mouseX, int mouseY, float delta) {
        for (ScrollableWidget entry : scrollableWidgets) {
            AbstractWidget widget = entry.widget();
            if (widget.f_93624_) {
                widget.m_88315_(context, mouseX, mouseY, delta);
            }
        }
    }

    /**
     * The NPC name is drawn 144 pixels to the right of the studio title. The line below shows the
     * dimension and coordinates from state, rounded to one decimal.
     */
    private void renderHeaderOverlay(GuiGraphics context) {
        context.m_280430_(f_96547_, Component.m_237113_("NPCPremium Studio").m_130940_(ChatFormatting.BOLD), contentX(), panelY + 12, 0xF6FBFF);
        context.m_280430_(f_96547_, Component.m_237113_(state.npcName).m_130940_(ChatFormatting.AQUA), contentX() + 144, panelY + 12, 0x8FE7FF);
        context.m_280614_(f_96547_, Component.m_237113_(state.dimensionId + "  " + formatCoords()).m_130940_(ChatFormatting.GRAY), contentX(), panelY + 28, 0xA7B6C7, false);
        context.m_280509_(contentX(), panelY + 44, panelX + panelWidth - 16, panelY + 45, 0x222E4458);
        context.m_280509_(contentX(), panelY + 44, contentX() + 92, panelY + 45, selectedTab.accentColor());
    }

    /**
     * Draws the sidebar heading, then an icon for each visible tab. The selected tab gets a
     * two-pixel accent bar and a faint highlight behind its button.
     */
    private void renderSidebarOverlay(GuiGraphics context) {
        context.m_280430_(f_96547_, Component.m_237113_("EDITOR").m_130940_(ChatFormatting.BOLD), panelX + 14, panelY + 12, 0xF6FBFF);
        context.m_280614_(f_96547_, Component.m_237113_("Edit " + state.npcName).m_130940_(ChatFormatting.GRAY), panelX + 14, panelY + 26, 0x9CB1C3, false);
        context.m_280509_(panelX + 14, panelY + 45, panelX + SIDEBAR_WIDTH - 14, panelY + 46, 0x22374D61);
        context.m_280509_(panelX + 14, panelY + 45, panelX + 46, panelY + 46, selectedTab.accentColor());
        for (NpcEditorTab tab : NpcEditorTab.values()) {
            int y = tabButtonY(tab);
            // The same test as the tab buttons' own visibility, so icons never appear without
            // their button.
            if (!isTabVisible(y)) {
                continue;
            }
            context.m_280480_(tabIcon(tab), panelX + 16, y + 8);
            if (tab == selectedTab) {
                context.m_280509_(panelX + 6, y + 5, panelX + 8, y + TAB_HEIGHT - 5, tab.accentColor());
                context.m_280509_(panelX + 9, y + 4, panelX + TAB_WIDTH + 8, y + TAB_HEIGHT + 1, 0x15FFFFFF);
            }
        }
        // The arrow glyphs are drawn only when the list overflows, and each only while that
        // direction can still scroll.
        if (maxSidebarScroll() > 0) {
            if (sidebarScroll > 0) {
                context.m_280614_(f_96547_, Component.m_237113_("^").m_130940_(ChatFormatting.GRAY), panelX + SIDEBAR_WIDTH - 22, sidebarViewportTop() - 10, 0xA8BBCD, false);
            }
            if (sidebarScroll < maxSidebarScroll()) {
                context.m_280614_(f_96547_, Component.m_237113_("v").m_130940_(ChatFormatting.GRAY), panelX + SIDEBAR_WIDTH - 22, sidebarViewportBottom() - 4, 0xA8BBCD, false);
            }
        }
    }

    /**
     * Builds the preview from state alone, so it reflects local edits at once. Title and subname
     * go through LegacyTextParser unless they are blank, in which case a grey placeholder is
     * shown.
     */
    private void renderPreviewOverlay(GuiGraphics context) {
        int x = contentX() + 12;
        int y = panelY + 78;
        Component titlePreview = state.titleRaw.isBlank() ? Component.m_237113_("<no name>").m_130940_(ChatFormatting.GRAY) : LegacyTextParser.parse(state.titleRaw);
        Component subnamePreview = state.subtitleRaw.isBlank() ? Component.m_237113_("<no subname>").m_130940_(ChatFormatting.DARK_GRAY) : LegacyTextParser.parse(state.subtitleRaw);
        // Five chips are always present; the rest are added only when the related value is set, in
        // this fixed order.
        List<PreviewChip> chips = new ArrayList<>();
        chips.add(new PreviewChip("ai " + state.aiMode.serializedName(), 0xC6A4FF));
        chips.add(new PreviewChip("look " + state.lookMode.serializedName(), selectedTab.accentColor()));
        chips.add(new PreviewChip(state.clickActions.size() + (state.clickActions.size() == 1 ? " action" : " actions"), 0xF5C96B));
        chips.add(new PreviewChip(state.onlyPlayers ? "players only" : "open use", state.onlyPlayers ? 0x8BE28B : 0xFF9BC0));
        chips.add(new PreviewChip(!state.clickEmoteEnabled && !state.nearEmoteEnabled ? "no emotes" : "emotes on", !state.clickEmoteEnabled && !state.nearEmoteEnabled ? 0x6C7886 : 0xC6A4FF));
        if (state.aiWaypointCount > 0) {
            chips.add(new PreviewChip(state.aiWaypointCount + (state.aiWaypointCount == 1 ? " route point" : " route points"), 0x98A8FF));
        }
        if (!state.aiGreetingMessageRaw.isBlank() || !state.aiGreetingEmoteName.isBlank()) {
            chips.add(new PreviewChip("greets players", 0xFF9BC0));
        }
        if (!state.aiAmbientEmoteName.isBlank()) {
            chips.add(new PreviewChip("ambient " + shorten(state.aiAmbientEmoteName, 10), 0xC6A4FF));
        }
        if (!state.skinNick.isBlank()) {
            chips.add(new PreviewChip("skin " + shorten(state.skinNick, 10), 0x6ED0FF));
        }
        // Hidden when the permission is blank or equals "none" in any letter case, which matches
        // what the Emotes tab stores for an empty field.
        if (!state.requiredPermission.isBlank() && !"none".equalsIgnoreCase(state.requiredPermission)) {
            chips.add(new PreviewChip("perm " + shorten(state.requiredPermission, 10), 0xFF9BC0));
        }
        if (state.advancedActionCount > 0) {
            chips.add(new PreviewChip(state.advancedActionCount + (state.advancedActionCount == 1 ? " advanced" : " advanced"), 0x7CE0B8));
        }
        if (state.conditionCount > 0) {
            chips.add(new PreviewChip(state.conditionCount + (state.conditionCount == 1 ? " condition" : " conditions"), 0x7CE0B8));
        }
        // Example: 3 pages with start page "intro" give "3 dialogue @intro". A start page with no
        // pages still shows "0 dialogue @...".
        if (state.dialoguePageCount > 0 || !state.dialogueStartPageId.isBlank()) {
            String label = state.dialoguePageCount + " dialogue";
            if (!state.dialogueStartPageId.isBlank()) {
                label += " @" + shorten(state.dialogueStartPageId, 8);
            }
            chips.add(new PreviewChip(label, 0xF2A65A));
        }
        if (state.appearancePose != NpcAppearancePose.STANDING) {
            chips.add(new PreviewChip("pose " + state.appearancePose.serializedName(), 0x9DC2FF));
        }
        // Letters mark the saved profiles: D for default, d for day, n for night. Default and
        // night saved give "profiles D n"; trim only strips the ends.
        if (state.defaultProfileSaved || state.dayProfileSaved || state.nightProfileSaved) {
            StringBuilder builder = new StringBuilder("profiles ");
            if (state.defaultProfileSaved) {
                builder.append("D");
            }
            if (state.dayProfileSaved) {
                builder.append(" d");
            }
            if (state.nightProfileSaved) {
                builder.append(" n");
            }
            chips.add(new PreviewChip(builder.toString().trim(), 0x9DC2FF));
        }
        if (!state.mainHandItemId.isBlank() || !state.offHandItemId.isBlank()
            || !state.headItemId.isBlank() || !state.chestItemId.isBlank()
            || !state.legsItemId.isBlank() || !state.feetItemId.isBlank()) {
            chips.add(new PreviewChip("styled gear", 0x9DC2FF));
        }

        context.m_280614_(f_96547_, Component.m_237113_("LIVE NPC PREVIEW").m_130940_(ChatFormatting.BOLD), x, y - 10, 0xA4B9CC, false);
        context.m_280614_(f_96547_, subnamePreview, x + 22, y + 2, 0xB1C3D8, false);
        context.m_280430_(f_96547_, titlePreview, x + 22, y + 16, 0xF2F8FF);
        context.m_280480_(Items.f_42650_.m_7968_(), x, y + 10);
        // Chips start 158 pixels right of the preview icon and wrap at 18 pixels inside the
        // panel's right edge.
        drawPreviewChips(context, x + 158, y + 1, panelX + panelWidth - 18, chips);
    }

    /**
     * Status line at the bottom of the panel: a 4-pixel strip in the status colour, the word
     * "Status", then the last message.
     */
    private void renderStatusOverlay(GuiGraphics context) {
        int x = contentX();
        int y = panelY + panelHeight - 24;
        context.m_280509_(x, y, panelX + panelWidth - 12, y + 16, 0xC20A1118);
        // Status colours are plain RGB, so full alpha is ORed in for the filled strip.
        context.m_280509_(x, y, x + 4, y + 16, statusColor | 0xFF000000);
        context.m_280614_(f_96547_, Component.m_237113_("Status").m_130940_(ChatFormatting.GRAY), x + 10, y + 4, 0x93A3B9, false);
        context.m_280614_(f_96547_, statusText, x + 50, y + 4, statusColor, false);
    }

    /**
     * Chip width is the text width plus 10, leaving 5 pixels of padding on each side;
     * drawPreviewChips uses the same width to lay chips out.
     */
    private void drawChip(GuiGraphics context, int x, int y, String label, int accentColor) {
        int width = f_96547_.m_92895_(label) + 10;
        context.m_280509_(x, y, x + width, y + 12, 0xA6111820);
        context.m_280509_(x, y, x + 2, y + 12, accentColor | 0xFF000000);
        context.m_280614_(f_96547_, Component.m_237113_(label), x + 5, y + 2, 0xD8E5F5, false);
    }

    private void drawHint(GuiGraphics context, String label, int x, int y) {
        context.m_280614_(f_96547_, Component.m_237113_(label).m_130940_(ChatFormatting.DARK_GRAY), x, y, 0x7F909F, false);
    }

    /**
     * The three leading spaces keep the title clear of the icon drawn over the left side of the
     * button.
     */
    private Component tabLabel(NpcEditorTab tab) {
        return Component.m_237113_("   " + tab.title());
    }

    /**
     * A switch expression over NpcEditorTab with no default, so it only compiles while it covers
     * every tab constant.
     */
    private ItemStack tabIcon(NpcEditorTab tab) {
        return switch (tab) {
            case GENERAL -> new ItemStack(Items.f_42656_);
            case POSITION -> new ItemStack(Items.f_42522_);
            case BRAIN -> new ItemStack(Items.f_151086_);
            case ACTIONS -> new ItemStack(Items.f_42116_);
            case FEEDBACK -> new ItemStack(Items.f_41859_);
            case EMOTES -> new ItemStack(Items.f_42650_);
            case LOGIC -> new ItemStack(Items.f_42451_);
            case DIALOGUE -> new ItemStack(Items.f_42614_);
            case STYLE -> new ItemStack(Items.f_42408_);
        };
    }

    /**
     * Example: tab ordinal 3 with sidebarScroll 0 sits at sidebarViewportTop() + 3 * 40 = panelY +
     * 192.
     */
    private int tabButtonY(NpcEditorTab tab) {
        return sidebarViewportTop() + tab.ordinal() * (TAB_HEIGHT + 6) - sidebarScroll;
    }

    private int sidebarViewportTop() {
        return panelY + 72;
    }

    private int sidebarViewportBottom() {
        return panelY + panelHeight - 14;
    }

    private int sidebarViewportHeight() {
        return sidebarViewportBottom() - sidebarViewportTop();
    }

    /**
     * The stacked tabs are 9 * 40 - 6 = 354 pixels tall, the trailing gap left out. With
     * panelHeight 540 the viewport is 540 - 86 = 454 and nothing scrolls; with panelHeight 280 it
     * is 194, so the maximum is 354 - 194 = 160.
     */
    private int maxSidebarScroll() {
        int totalHeight = Math.max(0, NpcEditorTab.values().length * (TAB_HEIGHT + 6) - 6);
        return Math.max(0, totalHeight - sidebarViewportHeight());
    }

    private void clampSidebarScroll() {
        sidebarScroll = Math.max(0, Math.min(maxSidebarScroll(), sidebarScroll));
    }

    /**
     * Does nothing when the tabs fit. Otherwise it moves the buttons in place through
     * updateTabButtons, with no rebuild.
     */
    private void scrollSidebarBy(int amount) {
        if (maxSidebarScroll() <= 0) {
            return;
        }
        sidebarScroll = Math.max(0, Math.min(maxSidebarScroll(), sidebarScroll + amount));
        updateTabButtons();
    }

    /**
     * Example with a 194-pixel viewport and scroll 0: the STYLE tab (ordinal 8) spans 320 to 354,
     * and 354 > 194, so scroll becomes 354 - 194 = 160. A tab above the view is instead scrolled
     * to its own top.
     */
    private void ensureSelectedTabVisible() {
        int rawTop = selectedTab.ordinal() * (TAB_HEIGHT + 6);
        int rawBottom = rawTop + TAB_HEIGHT;
        int viewportHeight = sidebarViewportHeight();
        if (rawTop < sidebarScroll) {
            sidebarScroll = rawTop;
        } else if (rawBottom > sidebarScroll + viewportHeight) {
            sidebarScroll = rawBottom - viewportHeight;
        }
        clampSidebarScroll();
    }

    /**
     * True only when the whole 34-pixel button fits between the viewport edges.
     */
    private boolean isTabVisible(int y) {
        return y >= sidebarViewportTop() && y + TAB_HEIGHT <= sidebarViewportBottom();
    }

    private boolean isMouseOverSidebar(double mouseX, double mouseY) {
        return mouseX >= panelX && mouseX <= panelX + SIDEBAR_WIDTH
            && mouseY >= sidebarViewportTop() && mouseY <= sidebarViewportBottom();
    }

    /**
     * Moves each tab button to its scrolled Y, sets f_93623_ false only for the selected tab's
     * button, and lets f_93624_ follow isTabVisible.
     */
    private void updateTabButtons() {
        clampSidebarScroll();
        for (int i = 0; i < tabButtons.size(); i++) {
            Button button = tabButtons.get(i);
            // The index only matches the tab because addTabButtons adds the buttons in values()
            // order.
            NpcEditorTab tab = NpcEditorTab.values()[i];
            int y = tabButtonY(tab);
            button.m_253211_(y);
            button.f_93623_ = selectedTab != tab;
            button.f_93624_ = isTabVisible(y);
        }
        // Both arrows are shown only when the list overflows. Each one's f_93623_ is true only
        // while there is room to scroll that way.
        if (sidebarUpButton != null) {
            sidebarUpButton.f_93624_ = maxSidebarScroll() > 0;
            sidebarUpButton.f_93623_ = sidebarScroll > 0;
        }
        if (sidebarDownButton != null) {
            sidebarDownButton.f_93624_ = maxSidebarScroll() > 0;
            sidebarDownButton.f_93623_ = sidebarScroll < maxSidebarScroll();
        }
    }

    /**
     * Starts 10 pixels right of the sidebar; forms add another 16, and cards another 10.
     */
    private int contentX() {
        return panelX + SIDEBAR_WIDTH + 10;
    }

    /**
     * Fixed 124 pixels below the panel top, under the header and the preview box.
     */
    private int contentTop() {
        return panelY + 124;
    }

    private int contentViewportLeft() {
        return contentX();
    }

    private int contentViewportRight() {
        return panelX + panelWidth - 12;
    }

    private int contentViewportTop() {
        return contentTop();
    }

    /**
     * Leaves 30 pixels at the bottom for the status line, so the viewport height is panelHeight -
     * 154, e.g. 386 for a 540-pixel panel.
     */
    private int contentViewportBottom() {
        return panelY + panelHeight - 30;
    }

    private int contentViewportHeight() {
        return contentViewportBottom() - contentViewportTop();
    }

    /**
     * Cards move with the content scroll through contentTop() - contentScroll. Their offsets match
     * the form rows, which sit 18 pixels lower, so each card frames its row of widgets.
     */
    private void renderContentPanels(GuiGraphics context) {
        int left = contentX() + 10;
        int contentTop = contentTop() - contentScroll;
        int width = panelX + panelWidth - left - 12;

        // The last card's bottom in each branch equals that tab's value in selectedTabPanelHeight,
        // e.g. BRAIN 236 + 92 = 328; the two have to be changed together.
        switch (selectedTab) {
            case GENERAL -> {
                drawPanelCard(context, left, contentTop, width, 98, "Identity", "name, subname, skin", selectedTab.accentColor(), Items.f_42656_.m_7968_());
                drawPanelCard(context, left, contentTop + 94, width, 42, "Quick Actions", "tp, move, info", 0x8FE7FF, Items.f_42584_.m_7968_());
                drawPanelCard(context, left, contentTop + 124, width, 46, "Clone", "duplicate this npc", 0xC6A4FF, Items.f_151049_.m_7968_());
            }
            case POSITION -> {
                drawPanelCard(context, left, contentTop, width, 40, "Facing", "north, south, east, west", selectedTab.accentColor(), Items.f_42522_.m_7968_());
                drawPanelCard(context, left, contentTop + 36, width, 40, "Tracking", "nearest player follow", 0x8BE28B, Items.f_42545_.m_7968_());
                drawPanelCard(context, left, contentTop + 72, width, 48, "World Actions", "damage and move tools", 0xF5C96B, Items.f_42383_.m_7968_());
                drawPanelCard(context, left, contentTop + 124, width, 42, "Link", "advanced logic moved to AI Brain", 0x98A8FF, Items.f_151086_.m_7968_());
            }
            case BRAIN -> {
                drawPanelCard(context, left, contentTop, width, 42, "Core Mode", "mode, home and live status", selectedTab.accentColor(), Items.f_151086_.m_7968_());
                drawPanelCard(context, left, contentTop + 28, width, 66, "Movement Logic", "range, speed, radius, stop, teleport", 0x8BE28B, Items.f_42522_.m_7968_());
                drawPanelCard(context, left, contentTop + 92, width, 34, "Ambient Style", "passive emote loop", 0xC6A4FF, Items.f_42650_.m_7968_());
                drawPanelCard(context, left, contentTop + 120, width, 58, "Greeting Logic", "message, cooldown and greeting emote", 0xFF9BC0, Items.f_42516_.m_7968_());
                drawPanelCard(context, left, contentTop + 178, width, 62, "Presets", "host, guard, pet, shy, mirror, showcase, patrol", 0x98A8FF, Items.f_151049_.m_7968_());
                drawPanelCard(context, left, contentTop + 236, width, 92, "Route", "waypoints plus wait, speed, look, emote and arrival command", 0x8FE7FF, Items.f_42676_.m_7968_());
            }
            case ACTIONS -> {
                drawPanelCard(context, left, contentTop, width, 54, "Compose Click Action", "command + mode", selectedTab.accentColor(), Items.f_42116_.m_7968_());
                drawPanelCard(context, left, contentTop + 54, width, 126, "Stored Actions", "select, page, delete", 0xF5C96B, Items.f_42614_.m_7968_());
            }
            case FEEDBACK -> {
                drawPanelCard(context, left, contentTop, width, 46, "Click Message", "chat or actionbar", selectedTab.accentColor(), Items.f_42516_.m_7968_());
                drawPanelCard(context, left, contentTop + 42, width, 50, "Click Sound", "id, volume, pitch", 0x8FE7FF, Items.f_41859_.m_7968_());
            }
            case EMOTES -> {
                drawPanelCard(context, left, contentTop, width, 70, "Emotes", "click and near triggers", selectedTab.accentColor(), Items.f_42650_.m_7968_());
                drawPanelCard(context, left, contentTop + 60, width, 46, "Cooldowns & Radius", "anti-spam tuning", 0xF5C96B, Items.f_42524_.m_7968_());
                drawPanelCard(context, left, contentTop + 96, width, 46, "Access", "who can use the npc", 0xFF9BC0, Items.f_42109_.m_7968_());
            }
            case LOGIC -> {
                drawPanelCard(context, left, contentTop, width, 84, "Advanced Actions", "commands, message, sound, emote, give and teleport", selectedTab.accentColor(), Items.f_42451_.m_7968_());
                drawPanelCard(context, left, contentTop + 112, width, 52, "Conditions", "permission, item, world, time and chance", 0x8FE7FF, Items.f_42109_.m_7968_());
            }
            case DIALOGUE -> {
                drawPanelCard(context, left, contentTop, width, 34, "Start Page", "entry point when the player clicks the npc", selectedTab.accentColor(), Items.f_42614_.m_7968_());
                drawPanelCard(context, left, contentTop + 46, width, 66, "Pages", "create, remove and preview page text", 0xF5C96B, Items.f_42516_.m_7968_());
                drawPanelCard(context, left, contentTop + 140, width, 54, "Options", "goto or run a step from a chat button", 0x8FE7FF, Items.f_42438_.m_7968_());
            }
            case STYLE -> {
                drawPanelCard(context, left, contentTop, width, 120, "Pose & Equipment", "sneak pose plus visible hands and armor", selectedTab.accentColor(), Items.f_42408_.m_7968_());
                drawPanelCard(context, left, contentTop + 150, width, 86, "Profiles", "save or apply default, day and night snapshots", 0x8FE7FF, Items.f_42524_.m_7968_());
                drawPanelCard(context, left, contentTop + 262, width, 42, "Transfer", "export to SNBT or import as a new npc", 0xF5C96B, Items.f_42009_.m_7968_());
            }
        }
    }

    /**
     * Accent strips take accentColor at full alpha, as accents are given as plain RGB. The top edge
     * line and the second bar use a colour 18% brighter.
     */
    private void drawPanelCard(GuiGraphics context, int x, int y, int width, int height, String title, String subtitle, int accentColor, ItemStack icon) {
        accentColor |= 0xFF000000;
        // A translucent shadow one pixel larger than the card on each side.
        context.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0x52000000);
        context.m_280024_(x, y, x + width, y + height, 0x0D111821, 0xB70A1118);
        context.m_280509_(x, y, x + 3, y + height, accentColor);
        context.m_280509_(x, y, x + width, y + 1, brighten(accentColor, 0.18F));
        context.m_280509_(x + 10, y + 8, x + 42, y + 10, accentColor);
        context.m_280509_(x + 10, y + 14, x + 28, y + 16, brighten(accentColor, 0.18F));
        context.m_280509_(x + width - 24, y + 8, x + width - 10, y + 10, accentColor);
        context.m_280509_(x + width - 12, y + 8, x + width - 10, y + 22, accentColor);
        context.m_280509_(x + width - 34, y + height - 10, x + width - 10, y + height - 8, 0x1FFFFFFF);
        context.m_280430_(f_96547_, Component.m_237113_(title).m_130940_(ChatFormatting.BOLD), x + 10, y + 6, 0xEEF7FF);
        context.m_280614_(f_96547_, Component.m_237113_(subtitle).m_130940_(ChatFormatting.GRAY), x + 10, y + 18, 0x91A4B8, false);
        context.m_280480_(icon, x + width - 28, y + 8);
    }

    /**
     * A chip moves to a new row, 16 pixels lower, only when it would pass maxRight and is not
     * already first in its row. A single chip wider than the space is therefore drawn past the
     * edge rather than looping; chips are 6 pixels apart.
     */
    private void drawPreviewChips(GuiGraphics context, int startX, int startY, int maxRight, List<PreviewChip> chips) {
        int x = startX;
        int y = startY;
        for (PreviewChip chip : chips) {
            int width = f_96547_.m_92895_(chip.label()) + 10;
            if (x + width > maxRight && x > startX) {
                x = startX;
                y += 16;
            }
            drawChip(context, x, y, chip.label(), chip.accentColor());
            x += width + 6;
        }
    }

    /**
     * Tests run in order on the lower-case label and the first match wins. "Add Waypoint" matches
     * "add" before "waypoint" and gets SUCCESS; "Clear Route" gets WARNING. "Look: nearest"
     * contains "east" and gets PRIMARY, while "Look: static" falls through to NEUTRAL.
     */
    private StudioButtonWidget.Style buttonStyle(String label) {
        String lower = label.toLowerCase(Locale.ROOT);
        // "Damage: on" ends with " on" and gets SUCCESS, while "Damage: off" contains " off" and
        // reaches WARNING in the next test.
        if (lower.contains("apply") || lower.contains("add") || lower.endsWith(" on") || lower.startsWith("click on") || lower.startsWith("near on")) {
            return StudioButtonWidget.Style.SUCCESS;
        }
        if (lower.contains("clear") || lower.contains("reset") || lower.contains(" off") || lower.equals("x") || lower.contains("remove")) {
            return StudioButtonWidget.Style.WARNING;
        }
        if (lower.contains("clone")) {
            return StudioButtonWidget.Style.ACCENT;
        }
        // Exact matches only, so the Dialogue tab's "Show" buttons also take ACCENT.
        if (lower.equals("host") || lower.equals("guard") || lower.equals("pet")
            || lower.equals("show") || lower.equals("shy") || lower.equals("mirror")
            || lower.equals("patrol")) {
            return StudioButtonWidget.Style.ACCENT;
        }
        if (lower.contains("save") || lower.contains("export") || lower.contains("import")) {
            return StudioButtonWidget.Style.ACCENT;
        }
        if (lower.contains("validate") || lower.contains("debug") || lower.contains("pages")
            || lower.contains("list") || lower.equals("?")) {
            return StudioButtonWidget.Style.PRIMARY;
        }
        if (lower.contains("teleport") || lower.contains("move") || lower.contains("refresh") || lower.contains("info")
            || lower.contains("rotate") || lower.contains("north") || lower.contains("south") || lower.contains("east") || lower.contains("west")) {
            return StudioButtonWidget.Style.PRIMARY;
        }
        if (lower.contains("waypoint") || lower.contains("route")) {
            return StudioButtonWidget.Style.PRIMARY;
        }
        if (lower.contains("damage") || lower.contains("look")) {
            return StudioButtonWidget.Style.NEUTRAL;
        }
        return StudioButtonWidget.Style.NEUTRAL;
    }

    /**
     * Moves each channel toward 255 by the given fraction and keeps alpha through the unsigned
     * shift. Example with 0xFF8FE7FF and 0.18: red 143 + round(112 * 0.18) = 163, green 231 +
     * round(24 * 0.18) = 235, blue stays 255.
     */
    private static int brighten(int color, float amount) {
        int a = color >>> 24;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        r = Math.min(255, r + Math.round((255 - r) * amount));
        g = Math.min(255, g + Math.round((255 - g) * amount));
        b = Math.min(255, b + Math.round((255 - b) * amount));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Pressing the tab that is already selected does nothing. Otherwise the old tab's scroll is
     * saved before selectedTab changes, so it is stored under the tab being left, and the new
     * tab's offset is loaded before m_232761_.
     */
    private void switchTab(NpcEditorTab tab) {
        if (selectedTab == tab) {
            return;
        }
        saveContentScroll();
        selectedTab = tab;
        contentScroll = contentScrollByTab.getOrDefault(selectedTab, 0);
        m_232761_();
    }

    /**
     * Saves the current offset under the selected tab, so that the next m_7856_ pass restores the
     * same scroll position.
     */
    private void rebuild() {
        saveContentScroll();
        m_232761_();
    }

    /**
     * The minimum content height per tab, equal to the bottom of its last card, so a card is never
     * cut off even when the widgets end higher.
     */
    private int selectedTabPanelHeight() {
        return switch (selectedTab) {
            case GENERAL -> 170;
            case POSITION -> 166;
            case BRAIN -> 328;
            case ACTIONS -> 180;
            case FEEDBACK -> 92;
            case EMOTES -> 142;
            case LOGIC -> 164;
            case DIALOGUE -> 194;
            case STYLE -> 304;
        };
    }

    /**
     * Example for BRAIN: the lowest row has baseY contentTop + 312 and height 20, so the widgets
     * need 332 + 8 = 340 and max(328, 340) = 340. In a 386-pixel viewport nothing scrolls; in a
     * 126-pixel one the maximum scroll is 214.
     */
    private int contentHeight() {
        int widgetBottom = contentTop();
        for (ScrollableWidget entry : scrollableWidgets) {
            widgetBottom = Math.max(widgetBottom, entry.baseY() + entry.widget().m_93694_());
        }
        return Math.max(selectedTabPanelHeight(), widgetBottom - contentTop() + 8);
    }

    private int maxContentScroll() {
        return Math.max(0, contentHeight() - contentViewportHeight());
    }

    private void clampContentScroll() {
        contentScroll = Math.max(0, Math.min(maxContentScroll(), contentScroll));
    }

    /**
     * Does nothing when the content fits. Otherwise it repositions widgets in place without a
     * rebuild, and updateScrollableWidgets stores the new offset.
     */
    private void scrollContentBy(int amount) {
        if (maxContentScroll() <= 0) {
            return;
        }
        contentScroll = Math.max(0, Math.min(maxContentScroll(), contentScroll + amount));
        updateScrollableWidgets();
    }

    /**
     * The hover band starts at panelY + 70, above the content viewport, so it also covers the
     * preview box.
     */
    private boolean isMouseOverContent(double mouseX, double mouseY) {
        return mouseX >= contentViewportLeft() && mouseX <= contentViewportRight()
            && mouseY >= panelY + 70 && mouseY <= contentViewportBottom();
    }

    /**
     * Places every scrollable widget at baseY - contentScroll. Only widgets fully inside the
     * viewport stay visible, so a row half scrolled out is hidden rather than drawn partly.
     */
    private void updateScrollableWidgets() {
        clampContentScroll();
        int viewportTop = contentViewportTop();
        int viewportBottom = contentViewportBottom();
        for (ScrollableWidget entry : scrollableWidgets) {
            AbstractWidget widget = entry.widget();
            int y = entry.baseY() - contentScroll;
            widget.m_253211_(y);
            boolean visible = y >= viewportTop && y + widget.m_93694_() <= viewportBottom;
            widget.f_93624_ = visible;
            // A hidden text field reporting m_93696_ gets m_93692_(false), so a field scrolled out
            // of view does not keep that flag.
            if (!visible && widget instanceof EditBox textField && textField.m_93696_()) {
                textField.m_93692_(false);
            }
        }
        // Storing the offset here keeps the per-tab map current after every wheel step, not only
        // on rebuild.
        saveContentScroll();
    }

    /**
     * Example with a 126-pixel viewport and content height 340: the track is 126 - 28 = 98 tall,
     * the thumb is max(18, round(98 * 126 / 340)) = 36, leaving 62 pixels of travel. At scroll 107
     * of 214 the thumb sits round(62 * 0.5) = 31 pixels down.
     */
    private void renderContentScrollOverlay(GuiGraphics context) {
        int maxScroll = maxContentScroll();
        if (maxScroll <= 0) {
            return;
        }
        int trackX = contentViewportRight() - 4;
        int trackTop = contentViewportTop() + 14;
        int trackBottom = contentViewportBottom() - 14;
        int trackHeight = Math.max(1, trackBottom - trackTop);
        int thumbHeight = Math.max(18, Math.round(trackHeight * (float) contentViewportHeight() / contentHeight()));
        int thumbTravel = Math.max(0, trackHeight - thumbHeight);
        int thumbOffset = maxScroll == 0 ? 0 : Math.round(thumbTravel * (float) contentScroll / maxScroll);
        context.m_280509_(trackX, trackTop, trackX + 2, trackBottom, 0x22374D61);
        context.m_280509_(trackX, trackTop + thumbOffset, trackX + 2, trackTop + thumbOffset + thumbHeight, selectedTab.accentColor());
        if (contentScroll > 0) {
            context.m_280614_(f_96547_, Component.m_237113_("^").m_130940_(ChatFormatting.GRAY), trackX - 4, contentViewportTop() + 2, 0xA8BBCD, false);
        }
        if (contentScroll < maxScroll) {
            context.m_280614_(f_96547_, Component.m_237113_("v").m_130940_(ChatFormatting.GRAY), trackX - 4, contentViewportBottom() - 10, 0xA8BBCD, false);
        }
    }

    private void saveContentScroll() {
        contentScrollByTab.put(selectedTab, contentScroll);
    }

    private void removeSelectedAction() {
        // Covers both an empty selection (-1) and an index left past the end of the list.
        if (selectedActionIndex < 0 || selectedActionIndex >= state.clickActions.size()) {
            setStatus("Select a click action first.", 0xFF9B9B);
            return;
        }
        // The command takes a 1-based number, so selected index 0 is sent as 1.
        runCommand("npcpremium onclick remove " + state.npcName + " " + (selectedActionIndex + 1),
                "Removed click action #" + (selectedActionIndex + 1), 0xF3D66B);
        state.clickActions.remove(selectedActionIndex);
        // After removal the selection stays on the same slot, which now holds the next entry. If
        // the last entry was removed, the selection moves to the new last one. An emptied list
        // gives -1, meaning nothing is selected. A page left empty moves back to the last page.
        if (selectedActionIndex >= state.clickActions.size()) {
            selectedActionIndex = state.clickActions.size() - 1;
        }
        // Example: 6 actions, the last one (index 5, page 1) is removed; 5 remain, the selection
        // becomes 4 and the page becomes min(1, (5 - 1) / 5) = 0.
        actionPage = Math.min(actionPage, Math.max(0, (state.clickActions.size() - 1) / 5));
        rebuild();
    }

    /**
     * A blank id is rejected first, then both numbers must parse. Float values are written with
     * Float.toString, so "1" in the volume field is sent as "1.0".
     */
    private void applySound() {
        if (soundField.m_94155_().isBlank()) {
            setStatus("Enter a sound id or use Clear.", 0xFF9B9B);
            return;
        }
        Float volume = parseFloat(soundVolumeField, "sound volume");
        Float pitch = parseFloat(soundPitchField, "sound pitch");
        if (volume == null || pitch == null) {
            return;
        }
        runCommand("npcpremium sound " + state.npcName + " " + soundField.m_94155_().trim() + " " + volume + " " + pitch,
                "Click sound updated.", 0x8EF0A0);
        state.clickSoundId = soundField.m_94155_().trim();
        state.clickSoundVolume = volume;
        state.clickSoundPitch = pitch;
    }

    /**
     * Sending also turns the trigger on in state and stores the field text as the name. The
     * rebuild relabels the toggle to "click on".
     */
    private void applyClickEmote() {
        if (clickEmoteField.m_94155_().isBlank()) {
            setStatus("Enter an emote name for click.", 0xFF9B9B);
            return;
        }
        runCommand("npcpremium emote " + state.npcName + " click on " + clickEmoteField.m_94155_(), "Click emote updated.", 0x8EF0A0);
        state.clickEmoteEnabled = true;
        state.clickEmoteName = clickEmoteField.m_94155_();
        rebuild();
    }

    /**
     * Turning off only sends "off" and keeps the stored name. Turning on goes through the same
     * checks as Apply, so with a blank name it shows an error and stays off.
     */
    private void toggleClickEmote() {
        if (state.clickEmoteEnabled) {
            runCommand("npcpremium emote " + state.npcName + " click off", "Click emote disabled.", 0xF3D66B);
            state.clickEmoteEnabled = false;
            rebuild();
            return;
        }
        applyClickEmote();
    }

    private void applyNearEmote() {
        if (nearEmoteField.m_94155_().isBlank()) {
            setStatus("Enter an emote name for near.", 0xFF9B9B);
            return;
        }
        runCommand("npcpremium emote " + state.npcName + " near on " + nearEmoteField.m_94155_(), "Near emote updated.", 0x8EF0A0);
        state.nearEmoteEnabled = true;
        state.nearEmoteName = nearEmoteField.m_94155_();
        rebuild();
    }

    /**
     * Same pattern as the click toggle, for the near trigger.
     */
    private void toggleNearEmote() {
        if (state.nearEmoteEnabled) {
            runCommand("npcpremium emote " + state.npcName + " near off", "Near emote disabled.", 0xF3D66B);
            state.nearEmoteEnabled = false;
            rebuild();
            return;
        }
        applyNearEmote();
    }

    /**
     * Preset names are fixed words from the Brain tab. The rebuild only relabels; no local state
     * changes.
     */
    private void applyAiPreset(String preset) {
        runCommand("npcpremium ai " + state.npcName + " preset " + preset, "Applied AI preset " + preset + ".", 0x98A8FF);
        rebuild();
    }

    /**
     * Sends the current count as the index to remove, because indices are 1-based: with 3 points
     * it removes point 3 and the count drops to 2.
     */
    private void removeLastWaypoint() {
        if (state.aiWaypointCount <= 0) {
            setStatus("This NPC has no route points.", 0xFF9B9B);
            return;
        }
        runCommand("npcpremium ai " + state.npcName + " waypoint remove " + state.aiWaypointCount,
                "Removed last patrol waypoint.", 0xF3D66B);
        state.aiWaypointCount = Math.max(0, state.aiWaypointCount - 1);
        rebuild();
    }

    /**
     * Builds one command string from the pending mode and the three fields. Each case returns
     * early, after a parse or require helper has already set an error status, when a needed value
     * is missing or bad.
     */
    private void addAdvancedAction() {
        String command;
        String success;
        switch (pendingAdvancedActionMode) {
            case PLAYER_COMMAND -> {
                String text = requireText(advancedPrimaryField, "player command");
                if (text == null) {
                    return;
                }
                command = "npcpremium action add " + state.npcName + " command player " + text;
                success = "Added player command action.";
            }
            case CONSOLE_COMMAND -> {
                String text = requireText(advancedPrimaryField, "console command");
                if (text == null) {
                    return;
                }
                command = "npcpremium action add " + state.npcName + " command console " + text;
                success = "Added console command action.";
            }
            case CHAT_MESSAGE -> {
                String text = requireText(advancedPrimaryField, "chat message");
                if (text == null) {
                    return;
                }
                command = "npcpremium action add " + state.npcName + " message chat " + text;
                success = "Added chat message action.";
            }
            case ACTIONBAR_MESSAGE -> {
                String text = requireText(advancedPrimaryField, "actionbar message");
                if (text == null) {
                    return;
                }
                command = "npcpremium action add " + state.npcName + " message actionbar " + text;
                success = "Added actionbar message action.";
            }
            case SOUND -> {
                String soundId = requireText(advancedPrimaryField, "sound id");
                if (soundId == null) {
                    return;
                }
                // Blank volume or pitch fields fall back to 1.0 and print as "1.0". A null here
                // means the text failed to parse, not that it was missing.
                Float volume = parseOptionalFloat(advancedSecondaryField, 1.0F, "sound volume");
                Float pitch = parseOptionalFloat(advancedTertiaryField, 1.0F, "sound pitch");
                if (volume == null || pitch == null) {
                    return;
                }
                command = "npcpremium action add " + state.npcName + " sound " + soundId + " " + volume + " " + pitch;
                success = "Added sound action.";
            }
            case EMOTE -> {
                String emoteName = requireText(advancedPrimaryField, "emote name");
                if (emoteName == null) {
                    return;
                }
                command = "npcpremium action add " + state.npcName + " emote " + emoteName;
                success = "Added emote action.";
            }
            case GIVE_ITEM -> {
                String itemId = requireText(advancedPrimaryField, "item id");
                // Both values are read before the check, so a bad count's message replaces a
                // missing-item message when both fail. A blank count defaults to 1.
                Integer count = parseOptionalInt(advancedSecondaryField, 1, "give count");
                if (itemId == null || count == null) {
                    return;
                }
                command = "npcpremium action add " + state.npcName + " give " + itemId + " " + count;
                success = "Added give-item action.";
            }
            case TELEPORT -> {
                // Doubles print through Double.toString, so "10" becomes "10.0" and "1e3" becomes
                // "1000.0".
                Double x = parseDouble(advancedPrimaryField, "teleport x");
                Double y = parseDouble(advancedSecondaryField, "teleport y");
                Double z = parseDouble(advancedTertiaryField, "teleport z");
                if (x == null || y == null || z == null) {
                    return;
                }
                command = "npcpremium action add " + state.npcName + " teleport " + x + " " + y + " " + z;
                success = "Added teleport action.";
            }
            default -> throw new IllegalStateException("Unexpected value: " + pendingAdvancedActionMode);
        }
        runCommandAndRefresh(command, success, 0x7CE0B8);
    }

    private void removeAdvancedAction() {
        Integer index = parsePositiveInt(advancedRemoveIndexField, "advanced action index");
        if (index == null) {
            return;
        }
        runCommandAndRefresh("npcpremium action remove " + state.npcName + " " + index,
                "Removed advanced action #" + index + ".", 0xF3D66B);
    }

    /**
     * Same shape as addAdvancedAction: one case per ConditionMode, with the value field read only
     * by modes that need it.
     */
    private void addInteractionCondition() {
        String command;
        String success;
        switch (pendingConditionMode) {
            case PERMISSION -> {
                String permission = requireText(conditionValueField, "permission node");
                if (permission == null) {
                    return;
                }
                command = "npcpremium condition add " + state.npcName + " permission " + permission;
                success = "Added permission condition.";
            }
            case HOLDING -> {
                String itemId = requireText(conditionValueField, "held item id");
                if (itemId == null) {
                    return;
                }
                command = "npcpremium condition add " + state.npcName + " holding " + itemId;
                success = "Added held-item condition.";
            }
            case WORLD -> {
                String worldId = requireText(conditionValueField, "world id");
                if (worldId == null) {
                    return;
                }
                command = "npcpremium condition add " + state.npcName + " world " + worldId;
                success = "Added world condition.";
            }
            // Both time modes ignore the value field entirely.
            case TIME_DAY -> {
                command = "npcpremium condition add " + state.npcName + " time day";
                success = "Added day condition.";
            }
            case TIME_NIGHT -> {
                command = "npcpremium condition add " + state.npcName + " time night";
                success = "Added night condition.";
            }
            case CHANCE -> {
                // The percent is sent as a float, so "50" goes out as "50.0"; no range check is
                // made here.
                Float percent = parseFloat(conditionValueField, "chance percent");
                if (percent == null) {
                    return;
                }
                command = "npcpremium condition add " + state.npcName + " chance " + percent;
                success = "Added chance condition.";
            }
            default -> throw new IllegalStateException("Unexpected value: " + pendingConditionMode);
        }
        runCommandAndRefresh(command, success, 0x7CE0B8);
    }

    private void removeInteractionCondition() {
        Integer index = parsePositiveInt(conditionRemoveIndexField, "condition index");
        if (index == null) {
            return;
        }
        runCommandAndRefresh("npcpremium condition remove " + state.npcName + " " + index,
                "Removed condition #" + index + ".", 0xF3D66B);
    }

    /**
     * Both fields are checked before the null test, so with both bad the status shows the
     * page-text error.
     */
    private void setDialoguePage() {
        String pageId = requireWord(dialoguePageIdField, "dialogue page id");
        String pageText = requireText(dialoguePageTextField, "dialogue page text");
        if (pageId == null || pageText == null) {
            return;
        }
        runCommandAndRefresh("npcpremium dialogue " + state.npcName + " page set " + pageId + " " + pageText,
                "Dialogue page updated.", 0xF2A65A);
    }

    private void removeDialoguePage() {
        String pageId = requireWord(dialoguePageIdField, "dialogue page id");
        if (pageId == null) {
            return;
        }
        runCommandAndRefresh("npcpremium dialogue " + state.npcName + " page remove " + pageId,
                "Dialogue page removed.", 0xF3D66B);
    }

    /**
     * The page and label are checked first and both are evaluated, so when both fail the label's
     * error is shown. The value field is read according to pendingDialogueOptionMode.
     */
    private void addDialogueOption() {
        String pageId = resolveDialogueOptionPage();
        String label = requireWord(dialogueOptionLabelField, "dialogue option label");
        if (pageId == null || label == null) {
            return;
        }
        String command;
        String success;
        switch (pendingDialogueOptionMode) {
            case GOTO -> {
                String nextPageId = requireWord(dialogueOptionValueField, "target page id");
                if (nextPageId == null) {
                    return;
                }
                command = "npcpremium dialogue " + state.npcName + " option addgoto " + pageId + " " + label + " " + nextPageId;
                success = "Added goto dialogue option.";
            }
            case PLAYER_COMMAND -> {
                String text = requireText(dialogueOptionValueField, "player command");
                if (text == null) {
                    return;
                }
                command = "npcpremium dialogue " + state.npcName + " option addcmd " + pageId + " " + label + " player " + text;
                success = "Added player-command dialogue option.";
            }
            case CONSOLE_COMMAND -> {
                String text = requireText(dialogueOptionValueField, "console command");
                if (text == null) {
                    return;
                }
                command = "npcpremium dialogue " + state.npcName + " option addcmd " + pageId + " " + label + " console " + text;
                success = "Added console-command dialogue option.";
            }
            case CHAT_MESSAGE -> {
                String text = requireText(dialogueOptionValueField, "chat message");
                if (text == null) {
                    return;
                }
                command = "npcpremium dialogue " + state.npcName + " option addmsg " + pageId + " " + label + " chat " + text;
                success = "Added chat-message dialogue option.";
            }
            case ACTIONBAR_MESSAGE -> {
                String text = requireText(dialogueOptionValueField, "actionbar message");
                if (text == null) {
                    return;
                }
                command = "npcpremium dialogue " + state.npcName + " option addmsg " + pageId + " " + label + " actionbar " + text;
                success = "Added actionbar-message dialogue option.";
            }
            case EMOTE -> {
                String emoteName = requireText(dialogueOptionValueField, "emote name");
                if (emoteName == null) {
                    return;
                }
                command = "npcpremium dialogue " + state.npcName + " option addemote " + pageId + " " + label + " " + emoteName;
                success = "Added emote dialogue option.";
            }
            case GIVE_ITEM -> {
                String raw = requireText(dialogueOptionValueField, "item id or item id + count");
                if (raw == null) {
                    return;
                }
                // Example: "diamond 3" splits into two parts and the count is parsed and
                // re-printed, so "03" is sent as 3; "diamond" alone sends no count; "diamond 3 x"
                // is rejected.
                String[] parts = raw.split("\\s+");
                if (parts.length > 2) {
                    setStatus("Use 'item_id' or 'item_id count' for give.", 0xFF9B9B);
                    return;
                }
                command = "npcpremium dialogue " + state.npcName + " option addgive " + pageId + " " + label + " " + parts[0];
                if (parts.length == 2) {
                    try {
                        int count = Integer.parseInt(parts[1]);
                        command += " " + count;
                    } catch (NumberFormatException exception) {
                        setStatus("Invalid dialogue give count.", 0xFF9B9B);
                        return;
                    }
                }
                success = "Added give-item dialogue option.";
            }
            default -> throw new IllegalStateException("Unexpected value: " + pendingDialogueOptionMode);
        }
        runCommandAndRefresh(command, success, 0xF2A65A);
    }

    /**
     * The page comes from resolveDialogueOptionPage, which has already set the status when it
     * returns null.
     */
    private void listDialogueOptions() {
        String pageId = resolveDialogueOptionPage();
        if (pageId == null) {
            return;
        }
        runCommand("npcpremium dialogue " + state.npcName + " option list " + pageId,
                "Printed dialogue options to chat.", 0xF2A65A);
    }

    private void removeDialogueOption() {
        String pageId = resolveDialogueOptionPage();
        Integer index = parsePositiveInt(dialogueOptionRemoveIndexField, "dialogue option index");
        if (pageId == null || index == null) {
            return;
        }
        runCommandAndRefresh("npcpremium dialogue " + state.npcName + " option remove " + pageId + " " + index,
                "Removed dialogue option #" + index + ".", 0xF3D66B);
    }

    private void clearDialogueOptions() {
        String pageId = resolveDialogueOptionPage();
        if (pageId == null) {
            return;
        }
        runCommandAndRefresh("npcpremium dialogue " + state.npcName + " option clear " + pageId,
                "Cleared dialogue options for page " + pageId + ".", 0xF3D66B);
    }

    /**
     * Toggles only between SNEAKING and STANDING, so any other pose switches to SNEAKING.
     * state.appearancePose is not changed here.
     */
    private void toggleAppearancePose() {
        NpcAppearancePose next = state.appearancePose == NpcAppearancePose.SNEAKING
            ? NpcAppearancePose.STANDING
            : NpcAppearancePose.SNEAKING;
        runCommandAndRefresh("npcpremium appearance pose " + state.npcName + " " + next.serializedName(),
                "Appearance pose -> " + next.serializedName(), 0x9DC2FF);
    }

    /**
     * Each slot's Set and X buttons capture that slot's word and its own field, so one handler
     * shape serves all six slots.
     */
    private EditBox addAppearanceSlotField(int x, int y, String suggestion, String value, String slotLiteral) {
        EditBox field = addField(x, y, 104, value, suggestion);
        addActionButton(x + 108, y, 28, "Set", button -> applyAppearanceItem(slotLiteral, field));
        addActionButton(x + 140, y, 26, "X", button -> clearAppearanceItem(slotLiteral));
        return field;
    }

    private void applyAppearanceItem(String slotLiteral, EditBox field) {
        String itemId = requireText(field, slotLiteral + " item id");
        if (itemId == null) {
            return;
        }
        runCommandAndRefresh("npcpremium appearance item " + state.npcName + " " + slotLiteral + " " + itemId,
                "Updated " + slotLiteral + " item.", 0x9DC2FF);
    }

    private void clearAppearanceItem(String slotLiteral) {
        runCommandAndRefresh("npcpremium appearance clear " + state.npcName + " " + slotLiteral,
                "Cleared " + slotLiteral + " item.", 0xF3D66B);
    }

    /**
     * The lower-cased label only appears in status messages; slotLiteral is the word sent in the
     * command.
     */
    private void addProfileRow(int x, int y, String label, String slotLiteral, boolean saved) {
        addActionButton(x, y, 122, "Save " + label + (saved ? " *" : ""),
                button -> runCommandAndRefresh("npcpremium profile save " + state.npcName + " " + slotLiteral,
                        "Saved " + label.toLowerCase(Locale.ROOT) + " profile.", 0x9DC2FF));
        addActionButton(x + 128, y, 102, "Apply",
                button -> runCommandAndRefresh("npcpremium profile apply " + state.npcName + " " + slotLiteral,
                        "Applied " + label.toLowerCase(Locale.ROOT) + " profile.", 0x8FE7FF));
        addActionButton(x + 236, y, 116, "Clear",
                button -> runCommandAndRefresh("npcpremium profile clear " + state.npcName + " " + slotLiteral,
                        "Cleared " + label.toLowerCase(Locale.ROOT) + " profile.", 0xF3D66B));
    }

    /**
     * A blank file name exports under the NPC's name. A name with any whitespace is rejected,
     * since it would split into extra command words.
     */
    private void exportNpcConfig() {
        String fileName = trimmedText(transferFileField);
        if (fileName == null) {
            runCommand("npcpremium export " + state.npcName, "Exported using NPC name.", 0x9DC2FF);
            return;
        }
        if (containsWhitespace(fileName)) {
            setStatus("Export file name cannot contain spaces.", 0xFF9B9B);
            return;
        }
        runCommand("npcpremium export " + state.npcName + " " + fileName, "Exported NPC config.", 0x9DC2FF);
    }

    /**
     * Unlike export, both the file name and the new NPC name are required single words.
     */
    private void importNpcConfig() {
        String fileName = requireWord(transferFileField, "import file");
        String newNpcName = requireWord(transferTargetField, "new NPC name");
        if (fileName == null || newNpcName == null) {
            return;
        }
        runCommand("npcpremium import " + fileName + " " + newNpcName, "Import command sent.", 0x9DC2FF);
    }

    /**
     * Example: option page field "shop" gives "shop"; if it is blank and the page id field holds
     * "intro", "intro" is used; if both are blank the status asks for a page id.
     */
    private String resolveDialogueOptionPage() {
        String direct = trimmedText(dialogueOptionPageField);
        if (direct != null) {
            if (containsWhitespace(direct)) {
                setStatus("Dialogue option page id cannot contain spaces.", 0xFF9B9B);
                return null;
            }
            return direct;
        }
        String fallback = trimmedText(dialoguePageIdField);
        if (fallback != null) {
            if (containsWhitespace(fallback)) {
                setStatus("Dialogue page id cannot contain spaces.", 0xFF9B9B);
                return null;
            }
            return fallback;
        }
        setStatus("Enter a dialogue page id first.", 0xFF9B9B);
        return null;
    }

    /**
     * Falls back to the stored start page when the field is blank. That stored value is returned
     * without the whitespace check the field text gets.
     */
    private String resolveDialoguePageTarget(EditBox preferredField) {
        String preferred = trimmedText(preferredField);
        if (preferred != null) {
            if (containsWhitespace(preferred)) {
                setStatus("Dialogue page id cannot contain spaces.", 0xFF9B9B);
                return null;
            }
            return preferred;
        }
        if (!state.dialogueStartPageId.isBlank()) {
            return state.dialogueStartPageId;
        }
        setStatus("This NPC does not have a dialogue start page yet.", 0xFF9B9B);
        return null;
    }

    /**
     * Hands the command, written without a leading slash, to m_246623_ on f_96541_.m_91403_().
     * With either one null it only reports that no handler is available and sends nothing.
     */
    private void runCommand(String command, String okMessage, int okColor) {
        if (f_96541_ == null || f_96541_.m_91403_() == null) {
            setStatus("No network handler available.", 0xFF9B9B);
            return;
        }
        f_96541_.m_91403_().m_246623_(command);
        setStatus(okMessage, okColor);
    }

    /**
     * Sends the edit and then "npcpremium gui <npc>", always in that order. The success status is
     * set in both senders before any reply could arrive.
     */
    private void runCommandAndRefresh(String command, String okMessage, int okColor) {
        if (f_96541_ == null || f_96541_.m_91403_() == null) {
            setStatus("No network handler available.", 0xFF9B9B);
            return;
        }
        f_96541_.m_91403_().m_246623_(command);
        f_96541_.m_91403_().m_246623_("npcpremium gui " + state.npcName);
        setStatus(okMessage, okColor);
    }

    private void setStatus(String text, int color) {
        statusText = Component.m_237113_(text);
        statusColor = color;
    }

    /**
     * Trims the text first, so " 2.5 " parses. Blank text throws and is reported like any other
     * bad input, with null returned to mean "stop".
     */
    private Float parseFloat(EditBox field, String label) {
        try {
            return Float.parseFloat(field.m_94155_().trim());
        } catch (NumberFormatException exception) {
            setStatus("Invalid " + label + ".", 0xFF9B9B);
            return null;
        }
    }

    /**
     * Accepts negative values; callers needing 1 or more use parsePositiveInt.
     */
    private Integer parseInt(EditBox field, String label) {
        try {
            return Integer.parseInt(field.m_94155_().trim());
        } catch (NumberFormatException exception) {
            setStatus("Invalid " + label + ".", 0xFF9B9B);
            return null;
        }
    }

    private Double parseDouble(EditBox field, String label) {
        try {
            return Double.parseDouble(field.m_94155_().trim());
        } catch (NumberFormatException exception) {
            setStatus("Invalid " + label + ".", 0xFF9B9B);
            return null;
        }
    }

    /**
     * Example: "0" parses but fails the range check, giving "waypoint index must be at least 1."
     */
    private Integer parsePositiveInt(EditBox field, String label) {
        Integer value = parseInt(field, label);
        if (value == null) {
            return null;
        }
        if (value < 1) {
            setStatus(label + " must be at least 1.", 0xFF9B9B);
            return null;
        }
        return value;
    }

    /**
     * Blank text returns the fallback, so null is reserved for text that does not parse.
     */
    private Integer parseOptionalInt(EditBox field, int fallback, String label) {
        String text = trimmedText(field);
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            setStatus("Invalid " + label + ".", 0xFF9B9B);
            return null;
        }
    }

    private Float parseOptionalFloat(EditBox field, float fallback, String label) {
        String text = trimmedText(field);
        if (text == null) {
            return fallback;
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException exception) {
            setStatus("Invalid " + label + ".", 0xFF9B9B);
            return null;
        }
    }

    /**
     * Returns trimmed text, or null with an "Enter ..." status when the field is blank or missing.
     */
    private String requireText(EditBox field, String label) {
        String text = trimmedText(field);
        if (text == null) {
            setStatus("Enter " + label + ".", 0xFF9B9B);
            return null;
        }
        return text;
    }

    /**
     * Adds a whitespace check on the already trimmed text, so inner spaces are rejected, e.g.
     * "page one".
     */
    private String requireWord(EditBox field, String label) {
        String text = requireText(field, label);
        if (text == null) {
            return null;
        }
        if (containsWhitespace(text)) {
            setStatus(label + " cannot contain spaces.", 0xFF9B9B);
            return null;
        }
        return text;
    }

    /**
     * A null field counts as empty, which covers fields of tabs not yet built.
     */
    private String trimmedText(EditBox field) {
        if (field == null) {
            return null;
        }
        String text = field.m_94155_().trim();
        return text.isBlank() ? null : text;
    }

    /**
     * Uses Character.isWhitespace, so tabs and other whitespace characters count as well as
     * spaces.
     */
    private boolean containsWhitespace(String text) {
        for (int index = 0; index < text.length(); index++) {
            if (Character.isWhitespace(text.charAt(index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switch expressions over NpcEditorTab without a default, so this and tabHint must list every
     * tab to compile.
     */
    private String tabDescription() {
        return switch (selectedTab) {
            case GENERAL -> "Names, skin, clone and quick admin actions.";
            case POSITION -> "Rotation, move, look mode and world interaction.";
            case BRAIN -> "AI mode, range, persona, greetings and ambient behavior.";
            case ACTIONS -> "Click commands, mode selection and removal.";
            case FEEDBACK -> "Message and sound played when the player clicks.";
            case EMOTES -> "Emotes, cooldowns, near trigger and access control.";
            case LOGIC -> "Advanced actions, extra interaction conditions and utility checks.";
            case DIALOGUE -> "Dialogue pages, start page and clickable chat options.";
            case STYLE -> "Pose, visible equipment, profiles and import/export tools.";
        };
    }

    private String tabHint() {
        return switch (selectedTab) {
            case GENERAL -> "Tip: placeholders and legacy colors are safe to test from here.";
            case POSITION -> "Tip: combine look nearest with a non-static AI mode for livelier body language.";
            case BRAIN -> "Tip: combine presets with route points; patrol/showcase can reuse waypoints when idle.";
            case ACTIONS -> "Tip: click actions support %player%, %npc%, coords and Placeholder API.";
            case FEEDBACK -> "Tip: message supports & colors; sounds need a valid minecraft:sound_id.";
            case EMOTES -> "Tip: enable the trigger first, then tune radius, cooldown and access.";
            case LOGIC -> "Tip: keep advanced steps focused; use conditions to gate them instead of duplicating NPCs.";
            case DIALOGUE -> "Tip: page ids and option labels are single words; page text and commands can contain spaces.";
            case STYLE -> "Tip: save day/night profiles after styling to let the scheduler swap full NPC presets automatically.";
        };
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator, e.g. "(12.5, 64.0, -3.2)".
     */
    private String formatCoords() {
        return String.format(Locale.ROOT, "(%.1f, %.1f, %.1f)", state.x, state.y, state.z);
    }

    /**
     * Two decimals, e.g. 0.5F becomes "0.50". The ROOT locale keeps the text readable by
     * Float.parseFloat.
     */
    private String formatFloat(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Example: "abcdefghijkl" with maxLength 10 becomes "abcdefg...", 10 characters in all. With
     * maxLength below 3 only "..." remains.
     */
    private String shorten(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /**
     * Label and plain RGB accent for one preview chip; drawChip adds full alpha for the strip.
     */
    private record PreviewChip(String label, int accentColor) {
    }

    /**
     * One constant per advanced action kind. It carries the mode button label and the hints for
     * the three value fields, with an empty hint for a field that mode does not read.
     */
    private enum AdvancedActionMode {
        PLAYER_COMMAND("player cmd", "Command", "", ""),
        CONSOLE_COMMAND("console cmd", "Command", "", ""),
        CHAT_MESSAGE("chat msg", "Chat text", "", ""),
        ACTIONBAR_MESSAGE("actionbar", "Actionbar text", "", ""),
        SOUND("sound", "Sound id", "Volume", "Pitch"),
        EMOTE("emote", "Emote name", "", ""),
        GIVE_ITEM("give", "Item id", "Count", ""),
        TELEPORT("teleport", "X", "Y", "Z");

        private final String buttonLabel;
        private final String primaryHint;
        private final String secondaryHint;
        private final String tertiaryHint;

        AdvancedActionMode(String buttonLabel, String primaryHint, String secondaryHint, String tertiaryHint) {
            this.buttonLabel = buttonLabel;
            this.primaryHint = primaryHint;
            this.secondaryHint = secondaryHint;
            this.tertiaryHint = tertiaryHint;
        }

        public String buttonLabel() {
            return buttonLabel;
        }

        public String primaryHint() {
            return primaryHint;
        }

        public String secondaryHint() {
            return secondaryHint;
        }

        public String tertiaryHint() {
            return tertiaryHint;
        }

        /**
         * Wraps around, so TELEPORT is followed by PLAYER_COMMAND.
         */
        public AdvancedActionMode next() {
            AdvancedActionMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * One constant per condition kind, with its button label and value hint; the time modes ask
     * for no value.
     */
    private enum ConditionMode {
        PERMISSION("permission", "Permission node"),
        HOLDING("holding", "Held item id"),
        WORLD("world", "World id"),
        TIME_DAY("time day", "No value"),
        TIME_NIGHT("time night", "No value"),
        CHANCE("chance", "Percent");

        private final String buttonLabel;
        private final String valueHint;

        ConditionMode(String buttonLabel, String valueHint) {
            this.buttonLabel = buttonLabel;
            this.valueHint = valueHint;
        }

        public String buttonLabel() {
            return buttonLabel;
        }

        public String valueHint() {
            return valueHint;
        }

        /**
         * Wraps around, so CHANCE is followed by PERMISSION.
         */
        public ConditionMode next() {
            ConditionMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * One constant per dialogue option kind. GIVE_ITEM's hint shows that the count is optional, as
     * addDialogueOption parses it.
     */
    private enum DialogueOptionMode {
        GOTO("goto", "Next page id"),
        PLAYER_COMMAND("cmd player", "Player command"),
        CONSOLE_COMMAND("cmd console", "Console command"),
        CHAT_MESSAGE("msg chat", "Chat message"),
        ACTIONBAR_MESSAGE("msg bar", "Actionbar message"),
        EMOTE("emote", "Emote name"),
        GIVE_ITEM("give", "item_id [count]");

        private final String buttonLabel;
        private final String valueHint;

        DialogueOptionMode(String buttonLabel, String valueHint) {
            this.buttonLabel = buttonLabel;
            this.valueHint = valueHint;
        }

        public String buttonLabel() {
            return buttonLabel;
        }

        public String valueHint() {
            return valueHint;
        }

        /**
         * Wraps around, so GIVE_ITEM is followed by GOTO.
         */
        public DialogueOptionMode next() {
            DialogueOptionMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    // baseY is the unscrolled position; the live Y is baseY minus the current content scroll.
    private record ScrollableWidget(AbstractWidget widget, int baseY) {
    }
}
