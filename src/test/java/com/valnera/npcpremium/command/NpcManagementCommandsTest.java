/*
 * Drives the npcpremium management commands through one console game as the operator player Dev,
 * and checks both the printed replies and the state behind them: the NPC entities looked up by
 * name and the server-wide name index. Each test sends console lines with run, which returns the
 * output text, and then reads entity fields directly. The tests share one game, so each uses its
 * own NPC names. Where position matters, a test first walks and turns Dev to a known spot, because
 * create, move, clone and import place the NPC from Dev's view.
 */
package com.valnera.npcpremium.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.valnera.npcpremium.ConsoleTest;
import com.valnera.npcpremium.NpcPremiumMod;
import com.valnera.npcpremium.entity.NpcEntity;
import com.valnera.npcpremium.entity.NpcIndexState;
import com.valnera.npcpremium.entity.NpcLookMode;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J2-J14 and J16: the NPC management commands, typed as player Dev (op 4) in one game. */
class NpcManagementCommandsTest extends ConsoleTest {


    /**
     * Fetches the index from the server on each call, so every assertion reads it as it stands
     * after the commands just run.
     */
    static NpcIndexState index() {
        return NpcIndexState.get(game.server());
    }

    /**
     * Each axis is compared with a tolerance of 0.001, which absorbs floating-point error in
     * positions derived from view angles, such as the cosine in the Ben case; the message names
     * the axis that failed.
     */
    private static void assertAt(double x, double y, double z, Vec3 pos) {
        assertEquals(x, pos.f_82479_, 1e-3, "x");
        assertEquals(y, pos.f_82480_, 1e-3, "y");
        assertEquals(z, pos.f_82481_, 1e-3, "z");
    }

    @Test
    void helpListsTheCommands() {
        String help = run("npcpremium help");
        // Each expected line is checked on its own, so a failure names the line that is absent;
        // the list includes the /summon entry alongside the npcpremium usage lines.
        for (String line : new String[] {"NPCPremium commands", "/npcpremium create <npcName>", "/npcpremium delete <npcName>",
                "/npcpremium list [page]", "/npcpremium rotate <npcName> <yaw> [pitch]", "/npcpremium export|import ...",
                "/npcpremium placeholders", "/summon npcpremium:npc"}) {
            assertTrue(help.contains(line), line);
        }
    }

    @Test
    void createPlacesOnTheBlockLookedAtElseTwoBlocksAheadAndSummonGetsNumericNames() {
        // Eyes at y 65.62 looking 60 degrees down along +Z: the ray hits the ground block (0, 63, 1).
        run("walk 0.5 64 0.5", "turn 0 60");
        // Eyes are 1.62 above the feet at y 64, and a 60-degree drop reaches y 64 after 1.62 /
        // tan(60°) ≈ 0.94 blocks along +Z. That gives z ≈ 1.44, inside block z = 1, so the NPC
        // stands centred on top of it at (0.5, 64.0, 1.5).
        assertTrue(run("npcpremium create Ann").contains("Created Ann at (0.5, 64.0, 1.5)"));
        NpcEntity ann = npc("Ann");
        assertAt(0.5, 64.0, 1.5, ann.m_20182_());
        // Dev looks along +Z with yaw 0, so an NPC turned back toward Dev has yaw 180.
        assertEquals(180.0F, ann.m_146908_(), "faces its creator");
        // The lookup ignores case, so "ann" finds Ann.
        assertTrue(index().exists("ann"));

        // Looking 30 degrees up along -X: no block (MISS), two blocks ahead along the view, at the feet.
        run("turn 90 -30", "npcpremium create Ben");
        // Yaw 90 looks toward -X, and two blocks along a 30-degree upward view covers 2·cos(30°) ≈
        // 1.732 horizontally, so x ≈ -1.232. y stays at the feet (64) rather than following the
        // upward pitch, and z is unchanged.
        assertAt(0.5 - 2.0 * Math.cos(Math.toRadians(30)), 64.0, 0.5, npc("Ben").m_20182_());

        // Names clash regardless of case, so ANN is refused and no entity is created under that
        // name.
        assertTrue(run("npcpremium create ANN").contains("Ya existe un NPC llamado 'ANN'."));
        assertNull(npc("ANN"));

        run("summon npcpremium:npc", "wait 1", "summon npcpremium:npc", "wait 1");
        // Unnamed summons are named from a counter, with a tick between them, so the first is "1",
        // and its raw title carries colour codes and the number.
        assertEquals("&eNPC &6#1", npc("1").getTitleRaw());
        assertTrue(index().exists("1") && index().exists("2"));
    }

    @Test
    void deleteRemovesTheNpcAndItsEntryAndAnUnknownNameFails() {
        run("npcpremium create Dora");
        NpcEntity dora = npc("Dora");
        // Delete accepts the name in another case; afterwards the entity is removed and its index
        // entry dropped, so a second delete reports the name as unknown.
        assertTrue(run("npcpremium delete dora").contains("Deleted dora"));
        assertTrue(dora.m_213877_());
        assertFalse(index().exists("Dora"));
        assertTrue(run("npcpremium delete Dora").contains("No existe un NPC llamado 'Dora'."));
    }

    @Test
    void listPagesThroughTheIndexAndClampsAPagePastTheEnd() {
        // Math.max(1, ...) keeps the page size at least 1 even if the config holds 0 or less, so
        // the division below cannot be by zero.
        int pageSize = Math.max(1, NpcPremiumMod.getConfig().listPageSize);
        // Creates pageSize + 1 NPCs so at least two pages exist; NPCs from other tests in the
        // shared index add to the total, which is why it is read back rather than assumed.
        for (int i = 0; i <= pageSize; i++) {
            run("npcpremium create List" + i);
        }
        int total = index().listEntries().size();
        // Ceiling division: for example, 9 entries with page size 8 give (9 + 7) / 8 = 2 pages.
        int pages = (total + pageSize - 1) / pageSize;
        StringBuilder all = new StringBuilder();
        for (int page = 1; page <= pages; page++) {
            all.append(run("npcpremium list " + page));
        }
        assertTrue(all.toString().contains("NPC list - page 2/" + pages));
        assertTrue(all.toString().contains((pageSize + 1) + ". "), "numbering goes on across pages");
        // The count of " overworld " across all pages must equal the total, so each NPC is listed
        // exactly once; the -1 limit keeps trailing empty pieces, so a match at the very end is
        // still counted.
        assertEquals(total, all.toString().split(" overworld ", -1).length - 1, "every NPC once");
        // A page past the end is clamped to the last page, while page 0 is refused without
        // printing a list.
        assertTrue(run("npcpremium list 99").contains("NPC list - page " + pages + "/" + pages));
        assertFalse(run("npcpremium list 0").contains("NPC list"));
    }

    @Test
    void tpMovesThePlayerToTheNpcAndMoveTheNpcToWhereThePlayerLooks() {
        // Tom stands at (0.5, 64, 1.5) with yaw 30; tp then gives Dev both Tom's position and
        // Tom's yaw.
        run("walk 0.5 64 0.5", "turn 0 60", "npcpremium create Tom", "npcpremium rotate Tom 30 5", "walk 20 64 20");
        assertTrue(run("npcpremium tp Tom").contains("Teleported to Tom"));
        ServerPlayer dev = game.player();
        assertAt(0.5, 64.0, 1.5, dev.m_20182_());
        assertEquals(30.0F, dev.m_146908_());

        run("walk 5 64 5", "turn 0 50");
        // From (5, 64, 5), a 50-degree drop reaches y 64 after 1.62 / tan(50°) ≈ 1.36 blocks, so z
        // ≈ 6.36, inside block z = 6; Tom is centred on top of that block at (5.5, 64.0, 6.5).
        assertTrue(run("npcpremium move Tom").contains("Moved Tom to (5.5, 64.0, 6.5)"));
        NpcEntity tom = npc("Tom");
        assertAt(5.5, 64.0, 6.5, tom.m_20182_());
        // Move also resets the AI home, and the index stores the block (5, 64, 6), so all three
        // records agree.
        assertAt(5.5, 64.0, 6.5, tom.getAiHomePos());
        assertAt(5, 64, 6, Vec3.m_82528_(index().getEntry("tom").orElseThrow().blockPos()));
        assertTrue(run("npcpremium tp Nobody").contains("No existe un NPC llamado 'Nobody'."));
    }

    @Test
    void infoDebugValidateAndPlaceholders() {
        // Ivy gets one dialogue link to an undefined page p9 and one action with an unregistered
        // sound, so validate has two issues to report; Ivo is left plain as the case with no
        // issues.
        run("npcpremium create Ivy", "npcpremium dialogue Ivy option addgoto p1 Next p9",
                "npcpremium action add Ivy sound no.such.sound", "npcpremium create Ivo");
        String info = run("npcpremium info Ivy");
        // The page count is 1 because only p1 exists; the target p9 does not count as a page.
        for (String line : new String[] {"NPC info: Ivy", "Raw name: Ivy", "Look mode: static", "Advanced actions: 1",
                "Dialogue pages: 1", "On click: none"}) {
            assertTrue(info.contains(line), line);
        }
        String debug = run("npcpremium debug Ivy");
        assertTrue(debug.contains("Debug: Ivy") && debug.contains("Advanced actions: 1") && debug.contains("Dialogue pages: 1"));
        String issues = run("npcpremium validate Ivy");
        assertTrue(issues.contains("Invalid sound in action #1: no.such.sound"));
        assertTrue(issues.contains("Dialogue page 'p1' points to missing page 'p9'."));
        assertFalse(issues.contains("No validation issues found."));
        assertTrue(run("npcpremium validate Ivo").contains("No validation issues found."));
        String placeholders = run("npcpremium placeholders");
        assertTrue(placeholders.contains("%player%, %player_name%") && placeholders.contains("%npc%, %npc_name%"));
        assertTrue(run("npcpremium info Nobody").contains("No existe un NPC llamado 'Nobody'."));
    }

    @Test
    void nameAndSubnameTakeColourCodesAndClear() {
        run("npcpremium create Nia");
        // The preview strips the colour codes, while &c and &l become styled siblings.
        assertTrue(run("npcpremium name Nia &cRed &lBold").contains("Updated name preview: Red Bold"));
        NpcEntity nia = npc("Nia");
        Style red = Style.f_131099_.m_131140_(ChatFormatting.RED);
        Component name = nia.m_7770_();
        assertEquals("Red Bold", name.getString());
        assertEquals(red, name.getSiblings().get(0).getStyle());
        // The bold segment keeps the red colour set before it, so formatting codes stack on the
        // current colour.
        assertEquals(red.m_131157_(ChatFormatting.BOLD), name.getSiblings().get(1).getStyle());

        run("npcpremium subname Nia &7Sub line");
        assertEquals("Sub line", nia.getSubtitleText().getString());
        assertEquals(Style.f_131099_.m_131140_(ChatFormatting.GRAY), nia.getSubtitleText().getSiblings().get(0).getStyle());

        assertTrue(run("npcpremium name Nia clear").contains("Cleared main name for Nia"));
        run("npcpremium subname Nia clear");
        // Clear leaves an empty raw string.
        assertEquals("", nia.getTitleRaw());
        assertEquals("", nia.getSubtitleRaw());
    }

    @Test
    void skinFromAKnownPlayerAnUnknownNickAndClear() {
        run("join Steve", "npcpremium create Sam");
        // No sign-in server: Steve is known (profile cache) but has no textures, so the fallback skin is used.
        assertTrue(run("npcpremium skin Sam Steve").contains("Skin updated to Steve (using Steve/Alex fallback)"));
        NpcEntity sam = npc("Sam");
        assertEquals("Steve", sam.getSkinNick());
        // The profile id must equal the UUID of the Steve who joined, so a known player's identity
        // is reused.
        assertEquals(game.server().m_6846_().m_11255_("Steve").m_20148_(), sam.createSkinProfile().getId());
        assertTrue(run("npcpremium info Sam").contains("Skin: Steve"));

        // An unknown nick is still accepted and stored; only the fallback skin applies.
        assertTrue(run("npcpremium skin Sam Nobody_Used").contains("Skin updated to Nobody_Used (using Steve/Alex fallback)"));
        assertEquals("Nobody_Used", sam.getSkinNick());

        assertTrue(run("npcpremium skin Sam clear").contains("Cleared custom skin for Sam"));
        assertTrue(run("npcpremium info Sam").contains("Skin: default (Steve/Alex)"));
    }

    @Test
    void rotateByDirectionAnglesAndThePlayersView() {
        run("npcpremium create Rex");
        NpcEntity rex = npc("Rex");
        // "east" maps to yaw -90.
        assertTrue(run("npcpremium rotate Rex east").contains("yaw=-90.0, pitch=0.0"));
        assertEquals(-90.0F, rex.m_146908_());
        run("npcpremium rotate Rex 45 -10", "npcpremium rotate Rex 30");
        assertEquals(30.0F, rex.m_146908_());
        assertEquals(-10.0F, rex.m_146909_(), "a yaw alone keeps the pitch");
        // "here" copies Dev's view, yaw 120 and pitch 20; "flat" then keeps the yaw and sets the
        // pitch to 0.
        run("turn 120 20", "npcpremium rotate Rex here");
        assertEquals(20.0F, rex.m_146909_());
        run("npcpremium rotate Rex flat");
        assertEquals(120.0F, rex.m_146908_());
        assertEquals(0.0F, rex.m_146909_());
        // Yaw 400 is refused and the previous yaw stays.
        assertFalse(run("npcpremium rotate Rex 400").contains("rotation"));
        assertEquals(120.0F, rex.m_146908_());
    }

    @Test
    void lookNearestTurnsToThePlayerWithinRangeAndStaticStops() {
        run("walk 100.5 64 0.5", "turn 0 60", "npcpremium create Lia", "npcpremium rotate Lia 10",
                "npcpremium look Lia nearest", "npcpremium look Lia range 3");
        NpcEntity lia = npc("Lia");
        assertEquals(NpcLookMode.NEAREST_PLAYER, lia.getLookMode());
        // Lia stands at (100.5, 64, 1.5). Dev is 5 blocks away along +X, beyond range 3, so four
        // ticks leave the yaw at 10.
        run("walk 105.5 64 1.5", "wait 4");
        assertEquals(10.0F, lia.m_146908_(), "5 blocks is out of range");
        // Lou is 2 blocks away on +Z and Dev is 2.5 blocks away on +X, both within range; the
        // nearer player, Lou, wins, giving yaw 0.
        run("join Lou", "as Lou", "walk 100.5 64 3.5", "as Dev", "walk 103 64 1.5", "wait 4");
        assertEquals(0.0F, lia.m_146908_(), 0.01F, "faces the nearer player, Lou on its +Z side");
        run("as Lou", "walk 0.5 64 0.5", "as Dev", "wait 4");
        assertEquals(-90.0F, lia.m_146908_(), 0.01F, "then Dev on its +X side");
        // In static mode, moving Dev no longer turns the NPC.
        run("npcpremium look Lia static", "walk 100.5 64 -0.5", "wait 4");
        assertEquals(-90.0F, lia.m_146908_(), 0.01F);
        assertFalse(run("npcpremium look Lia range 0.5").contains("Look range set"));
    }

    @Test
    void cloneCopiesTheSettingsUnderTheNewNameWhereThePlayerLooks() {
        // Cal stands at (0.5, 64, 1.5) with yaw 45; Dev then looks toward -X at a 45-degree drop.
        run("walk 0.5 64 0.5", "turn 0 60", "npcpremium create Cal", "npcpremium subname Cal &7Shop",
                "npcpremium look Cal nearest", "npcpremium damage Cal on", "npcpremium rotate Cal 45 0", "turn 90 45");
        // Eyes 1.62 up at 45 degrees reach the ground 1.62 blocks toward -X, at x ≈ -1.12, inside
        // block x = -2, so the clone is centred at (-1.5, 64, 0.5).
        assertTrue(run("npcpremium clone Cal Cid").contains("Cloned Cal into Cid"));
        NpcEntity cal = npc("Cal");
        NpcEntity cid = npc("Cid");
        // The clone keeps Cal's yaw of 45, not Dev's 90.
        assertEquals(List.of("Cal", "&7Shop", NpcLookMode.NEAREST_PLAYER, true, 45.0F),
                List.of(cid.getTitleRaw(), cid.getSubtitleRaw(), cid.getLookMode(), cid.isDamageAllowed(), cid.m_146908_()));
        assertAt(-1.5, 64.0, 0.5, cid.m_20182_());
        assertAt(-1.5, 64.0, 0.5, cid.getAiHomePos());
        assertNotEquals(cal.m_20148_(), cid.m_20148_());
        assertTrue(index().exists("Cid"));
        // The new name clashes with Cid regardless of case.
        assertTrue(run("npcpremium clone Cal cid").contains("Ya existe un NPC llamado 'cid'."));
        assertTrue(run("npcpremium clone Nobody Cue").contains("No existe un NPC llamado 'Nobody'."));
        // A failed clone leaves nothing behind.
        assertNull(npc("Cue"));
    }

    @Test
    void damageOffProtectsOnLetsTheNpcBeHurtAndKilled() {
        run("npcpremium create Dan", "npcpremium damage Dan off");
        // Health starts at 20, so a 5-point hit leaves 15 once damage is on, and a 50-point hit
        // kills.
        assertTrue(run("hit Dan 5").contains("no damage"));
        assertTrue(run("npcpremium damage Dan on").contains("Damage for Dan -> ON"));
        assertTrue(run("hit Dan 5").contains("health 15.0"));
        assertTrue(run("hit Dan 50").contains("killed"));
        assertNull(npc("Dan"));
        // The dead NPC's index entry is dropped by the first command that fails to find it.
        assertTrue(run("npcpremium info Dan").contains("No existe un NPC llamado 'Dan'."));
        assertFalse(index().exists("Dan"));
        // The name is free again once the stale entry is gone.
        assertTrue(run("npcpremium create Dan").contains("Created Dan"));
    }

    @Test
    void exportWritesSnbtAndImportSpawnsACopyOrFails() throws Exception {
        run("walk 0.5 64 0.5", "turn 0 60", "npcpremium create Eva", "npcpremium name Eva &bEva", "npcpremium look Eva nearest");
        Path exports = gameDir.resolve("config/npcpremium/exports");
        // The file name defaults to the NPC name plus .snbt; a second argument chooses another
        // name.
        assertTrue(run("npcpremium export Eva").contains("Exported NPC to Eva.snbt"));
        assertTrue(Files.readString(exports.resolve("Eva.snbt")).contains("NpcName:\"Eva\""));
        run("npcpremium export Eva evaCopy");

        run("turn 90 45");
        // Import places the copy from Dev's view like clone, at (-1.5, 64, 0.5), keeping the raw
        // title and look mode, while the original Eva stays where it was.
        assertTrue(run("npcpremium import evaCopy Eve").contains("Imported NPC 'Eve' from evaCopy.snbt"));
        NpcEntity eve = npc("Eve");
        assertEquals("&bEva", eve.getTitleRaw());
        assertEquals(NpcLookMode.NEAREST_PLAYER, eve.getLookMode());
        assertAt(-1.5, 64.0, 0.5, eve.m_20182_());
        assertAt(0.5, 64.0, 1.5, npc("Eva").m_20182_());
        assertTrue(index().exists("Eve"));

        // Three failures follow: an absent file, truncated SNBT, and a name that clashes
        // regardless of case; none of them spawns Ed.
        assertTrue(run("npcpremium import missing Ed").contains("Import file not found: missing.snbt"));
        Files.writeString(exports.resolve("bad.snbt"), "{NpcName:\"x\",", StandardCharsets.UTF_8);
        assertTrue(run("npcpremium import bad Ed").contains("Invalid SNBT file: bad.snbt"));
        assertTrue(run("npcpremium import evaCopy eva").contains("Ya existe un NPC llamado 'eva'."));
        assertNull(npc("Ed"));
    }

    @Test
    void completionOffersTheIndexedNamesToAdminsOnly() {
        run("npcpremium create Zoe", "npcpremium create Zack");
        String offered = run("complete npcpremium info ");
        assertTrue(offered.contains(" Zoe") && offered.contains(" Zack"), offered);
        // Pat joins with no level given, and admin-only completion and help are withheld from Pat.
        run("join Pat", "as Pat");
        try {
            assertFalse(run("complete npcpremium info ").contains("Zoe"));
            assertFalse(run("npcpremium help").contains("NPCPremium commands"));
        } finally {
            run("as Dev");
        }
    }
}
