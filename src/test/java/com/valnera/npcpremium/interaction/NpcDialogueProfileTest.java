/*
 * Drives NPC commands through the console test harness and checks the chat, console, actionbar and
 * item lines they print, plus state read straight off the NpcEntity. Each test calls devAt with
 * its own value and creates its own NPC. The three tests cover dialogue pages and options,
 * appearance pose and equipment, and the default, day and night profile slots. Each test is one
 * ordered script: later assertions depend on state left by earlier commands, such as options
 * renumbering after a removal or the active profile after a time change.
 */
package com.valnera.npcpremium.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnera.npcpremium.ConsoleTest;
import com.valnera.npcpremium.entity.NpcEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.Test;

/** Dialogues opened by a right-click and chosen from chat, the NPC's appearance, and its day/night profiles. */
class NpcDialogueProfileTest extends ConsoleTest {


    @Test
    void dialoguePagesOptionsAndChoices() {
        devAt(0.5);
        // The click message is set before the start page so that the last assertion can show it
        // coming back once the start page is cleared. Options are numbered 1 to 7 in the order
        // they are added, and the choose calls below rely on that numbering.
        run("hold stick", "npcpremium create sage", "npcpremium message sage chat plain click",
                "npcpremium dialogue sage page set intro &bHello, pick one",
                "npcpremium dialogue sage page set more Second page",
                "npcpremium dialogue sage option addgoto intro Next more",
                "npcpremium dialogue sage option addcmd intro Shout player say shout %player%",
                "npcpremium dialogue sage option addcmd intro Cons console say console %npc%",
                "npcpremium dialogue sage option addmsg intro Tell chat &aTold %player%",
                "npcpremium dialogue sage option addmsg intro Bar actionbar Bar %npc%",
                "npcpremium dialogue sage option addemote intro Dance dance",
                "npcpremium dialogue sage option addgive intro Gift emerald 2",
                "npcpremium dialogue sage start intro");
        // The start page replaces the whole click flow: the click message is not sent.
        assertEquals("[chat Dev] [sage] Hello, pick one\n[chat Dev] [1] Next\n[chat Dev] [2] Shout\n[chat Dev] [3] Cons\n"
                + "[chat Dev] [4] Tell\n[chat Dev] [5] Bar\n[chat Dev] [6] Dance\n[chat Dev] [7] Gift\n"
                + "[game] Dev used sage: SUCCESS\n", run("use sage"));
        // Option 1 is a goto, so choosing it prints the target page instead of running anything.
        assertEquals("[chat Dev] [sage] Second page\n", run("npcpremiumdialogue choose sage intro 1"));
        // A player-run command executes under the chooser's name, with %player% becoming Dev.
        // Option 3 runs as the server, with %npc% becoming the NPC name sage.
        assertTrue(run("npcpremiumdialogue choose sage intro 2").contains("[console] [Dev] shout Dev"));
        assertTrue(run("npcpremiumdialogue choose sage intro 3").contains("[console] [Server] console sage"));
        // The &a colour code does not appear in the chat text, and the actionbar option prints on
        // its own channel.
        assertEquals("[chat Dev] Told Dev\n", run("npcpremiumdialogue choose sage intro 4"));
        assertEquals("[actionbar Dev] Bar sage\n", run("npcpremiumdialogue choose sage intro 5"));
        run("npcpremiumdialogue choose sage intro 6");
        assertEquals("dance", npc("sage").getActiveEmoteName());
        // The give option hands over the item with its configured count, here two emeralds.
        assertEquals("[item Dev] minecraft:emerald x2\n", run("npcpremiumdialogue choose sage intro 7"));

        // There are only seven options, so 8 is out of range.
        assertTrue(run("npcpremiumdialogue choose sage intro 8").contains("El indice indicado no existe."));
        // The console cannot reach the choose command at all, while show is reached but rejected
        // because it needs a player.
        assertTrue(run("console npcpremiumdialogue choose sage intro 1").contains("[console] Unknown or incomplete command"));
        assertTrue(run("console npcpremium dialogue sage show more").contains("A player is required"));
        assertEquals("[chat Dev] [sage] Second page\n", run("npcpremium dialogue sage show more"));
        // A choice re-checks the access rules, as it arrives later as its own command.
        run("npcpremium interact requirepermission sage op3", "join Pia 2", "as Pia");
        // The joined player lacks the op3 permission that is now required, and the refused choice
        // is reported with the same message as the out-of-range index above.
        assertTrue(run("npcpremiumdialogue choose sage intro 1").contains("[chat Pia] El indice indicado no existe."));

        // Removing option 1 renumbers the rest, so Shout becomes option 1. The page "more" is
        // removed here, so removing it again below fails.
        run("as Dev", "npcpremium dialogue sage option remove intro 1", "npcpremium dialogue sage page remove more");
        assertTrue(run("npcpremium dialogue sage option list intro").contains("1. Shout -> [player] say shout %player%"));
        assertTrue(run("npcpremium dialogue sage page remove more").contains("Dialogue page not found: more"));
        // With the start page cleared, a click falls back to the plain click message set at the
        // start.
        run("npcpremium dialogue sage start clear", "wait 10");
        assertTrue(run("use sage").contains("[chat Dev] plain click"));
    }

    @Test
    void appearancePoseItemsAndSwing() {
        devAt(20.5);
        run("npcpremium create knight", "npcpremium appearance pose knight sneaking",
                "npcpremium appearance item knight mainhand diamond_sword", "npcpremium appearance item knight offhand bow 2",
                "npcpremium appearance item knight head stone", "npcpremium appearance item knight chest leather_chestplate",
                "npcpremium appearance item knight legs stick", "npcpremium appearance item knight feet emerald",
                "npcpremium appearance swing knight");
        NpcEntity knight = npc("knight");
        // After the sneaking pose m_6047_ returns true, and after the standing pose below it
        // returns false.
        assertTrue(knight.m_6047_());
        StringBuilder worn = new StringBuilder();
        // Slots are visited in EquipmentSlot enum order, so the expected string runs mainhand,
        // offhand, then feet up to head. Each stack prints as its count and item id, which is why
        // the bow set with count 2 shows as 2.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            worn.append(slot.m_20751_()).append('=').append(knight.m_6844_(slot)).append(' ');
        }
        assertEquals("mainhand=1 minecraft:diamond_sword offhand=2 minecraft:bow feet=1 minecraft:emerald "
                + "legs=1 minecraft:stick chest=1 minecraft:leather_chestplate head=1 minecraft:stone ", worn.toString());
        // The swing command leaves swingingArm set to the main hand.
        assertEquals(InteractionHand.MAIN_HAND, knight.swingingArm);

        // An item id the game does not know is rejected with a message, and the head slot keeps
        // its stone.
        assertTrue(run("npcpremium appearance item knight head no_such_item").contains("Unknown item id: no_such_item"));
        run("npcpremium appearance clear knight offhand", "npcpremium appearance pose knight standing");
        // Clearing the offhand leaves an empty stack, which m_41619_ reports.
        assertTrue(knight.m_6844_(EquipmentSlot.OFFHAND).m_41619_());
        assertFalse(knight.m_6047_());
    }

    @Test
    void profilesSaveApplyAndSwitchWithTheDayTime() {
        devAt(40.5);
        // At time 1000 the day profile applies, and at 13000 below the night profile applies. A
        // zero click cooldown lets the NPC be used several times in a row.
        run("time 1000", "npcpremium create inn", "npcpremium cooldown click inn 0");
        // Applying a slot that was never saved is refused.
        assertTrue(run("npcpremium profile apply inn day").contains("That profile slot is empty."));
        // Each save captures the current name, click message and pose. The night profile is saved
        // after all three have changed, so the two profiles differ in each.
        run("npcpremium name inn &eInn open", "npcpremium message inn chat Welcome", "npcpremium profile save inn day",
                "npcpremium name inn &8Inn closed", "npcpremium message inn chat Come back tomorrow",
                "npcpremium appearance pose inn sneaking", "npcpremium profile save inn night");
        // The list shows the slots in the order default, day, night, and default is still empty.
        assertTrue(run("npcpremium profile list inn").contains("default: empty\n[chat Dev] [NPCPremium] day: saved\n"
                + "[chat Dev] [NPCPremium] night: saved"));
        NpcEntity inn = npc("inn");

        assertTrue(run("wait 1", "use inn").contains("[chat Dev] Welcome\n"));
        // getTitleRaw returns the name as typed, with its & codes.
        assertEquals("&eInn open", inn.getTitleRaw());
        assertFalse(inn.m_6047_());
        run("time 13000", "wait 1");
        // Once the time is 13000, the night profile's message and sneaking pose are in effect.
        assertTrue(run("use inn").contains("[chat Dev] Come back tomorrow\n"));
        assertTrue(inn.m_6047_());
        // A live edit stays while the same profile is active.
        run("npcpremium name inn Late", "wait 20");
        // Twenty waited ticks do not reapply the night profile over the renamed title.
        assertEquals("Late", inn.getTitleRaw());

        // The default profile covers the half that has no profile of its own.
        run("npcpremium name inn Inn", "npcpremium message inn clear", "npcpremium appearance pose inn standing",
                "npcpremium profile save inn default", "npcpremium name inn Edited", "npcpremium profile clear inn night",
                "wait 1");
        assertEquals("Inn", inn.getTitleRaw());
        // A manual apply takes effect at once, but one tick later the time-based choice brings the
        // default profile back.
        run("npcpremium profile apply inn day");
        assertEquals("&eInn open", inn.getTitleRaw());
        run("wait 1");
        assertEquals("Inn", inn.getTitleRaw());
        assertTrue(run("npcpremium profile list inn").contains("night: empty"));
    }
}
