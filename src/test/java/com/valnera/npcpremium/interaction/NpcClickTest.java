/*
 * Simulates right-clicks on NPCs with the console "use" command and checks the lines the game
 * prints: chat, action bar, console, sound and item lines per player. Each test gives devAt a
 * different value and its NPC its own name, since the game and its players are shared. Together
 * the tests cover click actions with placeholders, message and sound, every step type, conditions
 * combined with AND, cooldowns, access rules, and the periodic near trigger.
 */
package com.valnera.npcpremium.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnera.npcpremium.ConsoleTest;
import com.valnera.npcpremium.entity.NpcEntity;

import org.junit.jupiter.api.Test;

/** A right-click on an NPC (console "use"): click actions, message, sound, steps, conditions, cooldowns, access. */
class NpcClickTest extends ConsoleTest {


    @Test
    void clickActionsRunAsPlayerAndConsoleWithPlaceholders() {
        devAt(0.5);
        // The unknown command comes first, to show that a failure does not stop the rest. The
        // player action's leading slash is dropped (the list shows "say P"), and %PLAYER_NAME%
        // expands like %player%.
        run("npcpremium create guide",
                "npcpremium onclick add guide console nosuchcommand %player%",
                "npcpremium onclick add guide player /say P %player% %PLAYER_NAME% %player_uuid% %player_x% %player_y% %player_z% %player_world%",
                "npcpremium onclick add guide console say C %target_player% %target_player_uuid% %npc% %npc_name% %npc_uuid% %npc_x% %npc_y% %npc_z% %npc_world% %world%");
        String dev = game.player().m_20149_();
        String npc = npc("guide").m_20149_();
        String out = run("use guide");
        // The unknown command fails as in the game: its source is the muted copy the mod makes, so no
        // error is shown, and the actions after it still run.
        assertFalse(out.contains("Unknown or incomplete command"), out);
        // Coordinates print as whole numbers, so Dev's x of 0.5 shows as 0; the player action runs
        // as Dev and the console action as Server.
        assertTrue(out.contains("[chat Dev] [Dev] P Dev Dev " + dev + " 0 64 0 minecraft:overworld\n"), out);
        // Target placeholders resolve to the clicking player, and the NPC's coordinates print as 0
        // 64 3.
        assertTrue(out.contains("[console] [Server] C Dev " + dev + " guide guide " + npc
                + " 0 64 3 minecraft:overworld minecraft:overworld\n"), out);
        assertTrue(run("npcpremium onclick list guide").contains("2. [player] say P %player%"));

        // Three actions exist, so index 4 is out of range.
        assertTrue(run("npcpremium onclick remove guide 4").contains("El indice indicado no existe."));
        run("npcpremium onclick remove guide 2", "wait 10");
        out = run("use guide");
        assertFalse(out.contains(" P Dev"), out);
        assertTrue(out.contains("[Server] C Dev"), out);
        run("npcpremium onclick clear guide", "wait 10");
        // With no actions left, the click prints only the game's own SUCCESS line.
        assertEquals("[game] Dev used guide: SUCCESS\n", run("use guide"));
    }

    @Test
    void clickMessageAndSound() {
        devAt(10.5);
        // Cooldown 0 lets the same NPC be clicked again at once.
        run("npcpremium create bell", "npcpremium cooldown click bell 0",
                "npcpremium message bell chat &aHola &l%player%&r, soy %npc%",
                "npcpremium sound bell block.note_block.pling 0.5 1.5");
        // An unknown sound is refused when it is set, unlike a sound step, which is skipped at
        // click time.
        assertTrue(run("npcpremium sound bell block.nope").contains("Ese sound id no existe en el registro: block.nope"));
        String out = run("use bell");
        assertTrue(out.contains("[chat Dev] Hola Dev, soy bell\n"), out);
        assertTrue(out.contains("[sound Dev] minecraft:block.note_block.pling 0.5 1.5\n"), out);

        run("npcpremium message bell actionbar &6Ding", "npcpremium sound bell entity.villager.yes");
        out = run("use bell");
        // When volume and pitch are left out, as for entity.villager.yes, both print as 1.0.
        assertTrue(out.contains("[actionbar Dev] Ding\n") && out.contains("[sound Dev] minecraft:entity.villager.yes 1.0 1.0\n"), out);
        run("npcpremium message bell clear", "npcpremium sound bell clear");
        assertEquals("[game] Dev used bell: SUCCESS\n", run("use bell"));
    }

    @Test
    void interactionStepsOfEveryType() {
        devAt(20.5);
        // Ten steps, two of them with unknown ids; Dev holds a stick while clicking.
        run("hold stick", "npcpremium create quest",
                "npcpremium action add quest command player say step %player%",
                "npcpremium action add quest command console say step %npc%",
                "npcpremium action add quest message chat &eWelcome &b%player%",
                "npcpremium action add quest message actionbar &6Bar %npc_name%",
                "npcpremium action add quest sound no.such.sound",
                "npcpremium action add quest sound entity.player.levelup 0.5 2",
                "npcpremium action add quest emote wave",
                "npcpremium action add quest give no_such_item",
                "npcpremium action add quest give emerald 3",
                "npcpremium action add quest teleport 30.5 70 -5");
        // The regex drops chat lines for players other than Dev, so the check does not depend on
        // who else is in the shared game.
        String out = run("use quest").replaceAll("(?m)^\\[chat (?!Dev\\]).*\n", "");
        // Unknown sound and item ids are skipped; the other steps run in list order.
        assertTrue(out.startsWith("[chat Dev] [Dev] step Dev\n[console] [Dev] step Dev\n"
                + "[chat Dev] [Server] step quest\n[console] [Server] step quest\n"
                + "[chat Dev] Welcome Dev\n[actionbar Dev] Bar quest\n"
                + "[sound Dev] minecraft:entity.player.levelup 0.5 2.0\n[item Dev] minecraft:emerald x3\n"), out);
        // The emote step sets the NPC's active emote, and the last step, the teleport, moves Dev
        // to (30.5, 70, -5).
        assertEquals("wave", npc("quest").getActiveEmoteName());
        assertEquals("30.5 70.0 -5.0", game.player().m_20185_() + " " + game.player().m_20186_() + " " + game.player().m_20189_());

        // Ten steps exist, so 11 is out of range; removing step 10, the teleport, leaves give
        // emerald as step 9.
        assertTrue(run("npcpremium action remove quest 11").contains("El indice indicado no existe."));
        assertTrue(run("npcpremium action remove quest 10", "npcpremium action list quest").contains("9. [give] emerald x3"));
        assertTrue(run("npcpremium action clear quest", "npcpremium action list quest").contains("no advanced interaction actions"));
    }

    @Test
    void conditionsOfEveryTypeCombinedWithAnd() {
        devAt(40.5);
        // Dev holds an apple at time 1000; gate requires the overworld, a held diamond, day, op
        // level 3 and 100% chance, all together.
        run("hold apple", "time 1000", "npcpremium create gate", "npcpremium cooldown click gate 30",
                "npcpremium message gate chat passed",
                "npcpremium condition add gate world overworld", "npcpremium condition add gate holding diamond",
                "npcpremium condition add gate time day", "npcpremium condition add gate permission op3",
                "npcpremium condition add gate chance 100");
        String refused = "[actionbar Dev] You do not meet this NPC interaction condition.\n";
        // The apple fails the holding condition.
        assertTrue(run("use gate").contains(refused));
        // A refused click does not start the cooldown.
        assertTrue(run("hold diamond", "use gate").contains("[chat Dev] passed"));

        // Cora has level 2, which fails op3 even with a diamond in hand.
        run("join Cora 2", "as Cora", "hold diamond");
        assertTrue(run("use gate").contains("[actionbar Cora] You do not meet"));
        // Time 13000 fails the day condition; the 30-tick wait ends the cooldown from the passed
        // click, so the refusal comes from the condition.
        run("as Dev", "time 13000", "wait 30");
        assertTrue(run("use gate").contains(refused));
        // Condition 3 is the day check; replacing it with night lets the click pass again.
        run("npcpremium condition remove gate 3", "npcpremium condition add gate time night");
        assertTrue(run("use gate").contains("[chat Dev] passed"));

        // Five conditions exist, so 6 is out of range.
        assertTrue(run("npcpremium condition remove gate 6").contains("El indice indicado no existe."));
        // Dropping condition 1 and requiring the nether refuses a click made in the overworld.
        run("npcpremium condition remove gate 1", "npcpremium condition add gate world the_nether");
        assertTrue(run("use gate").contains(refused));
        run("npcpremium condition clear gate", "npcpremium condition add gate chance 0");
        assertTrue(run("use gate").contains(refused));
        // Chance prints as a percentage with one decimal.
        assertTrue(run("npcpremium condition list gate").contains("1. chance=0.0%"));
    }

    @Test
    void cooldownsAndAccessRules() {
        devAt(60.5);
        run("npcpremium create door", "npcpremium message door chat open %player%",
                "npcpremium cooldown click door 30", "npcpremium interact requirepermission door op3");
        assertTrue(run("use door").contains("[chat Dev] open Dev"));
        // With a 30-tick cooldown, the click is still blocked after 29 ticks and allowed after the
        // 30th.
        assertFalse(run("wait 29", "use door").contains("open Dev"));
        assertTrue(run("wait 1", "use door").contains("open Dev"));

        // Carl has level 2 and Ann level 3, checked against op3.
        run("join Carl 2", "join Ann 3", "as Carl");
        assertTrue(run("use door").contains("[actionbar Carl] No tienes permiso para interactuar con este NPC (requiere: op3)."));
        assertTrue(run("as Ann", "use door").contains("[chat Ann] open Ann"));
        // With the requirement lowered to "op", level 2 is enough for Carl.
        run("as Dev", "npcpremium interact requirepermission door op");
        assertTrue(run("as Carl", "use door").contains("[chat Carl] open Carl"));
        // Spectator Sam, at level 4, is refused while "only players" is on, and admitted once it
        // is off.
        run("join Sam 4 spectator", "as Sam");
        assertFalse(run("use door").contains("open Sam"));
        assertTrue(run("as Dev", "npcpremium interact onlyplayers door off", "npcpremium info door").contains("Only players: OFF"));
        assertTrue(run("as Sam", "use door").contains("[chat Sam] open Sam"));
        run("as Dev");

        // Near trigger: polled every 5 ticks, within the radius only, once per cooldown.
        run("npcpremium cooldown near door 20", "npcpremium near radius door 3", "npcpremium emote door near on wave");
        NpcEntity door = npc("door");
        // At z 10 Dev is outside the 3-block radius, and at z 5 inside it, so the emote plays
        // once.
        run("walk 60.5 64 10", "wait 10");
        assertEquals(0, door.getActiveEmoteSequence());
        run("walk 60.5 64 5", "wait 5");
        assertEquals(1, door.getActiveEmoteSequence());
        // Fourteen more ticks stay within the 20-tick near cooldown; six more pass it, and the
        // next poll plays the emote a second time.
        run("wait 14");
        assertEquals(1, door.getActiveEmoteSequence());
        run("wait 6");
        assertEquals(2, door.getActiveEmoteSequence());
    }
}
