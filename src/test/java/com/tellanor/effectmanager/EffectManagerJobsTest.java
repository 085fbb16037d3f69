/*
 * Drives the whole mod through HostExample's text actions and checks the frames, chat lines and
 * player effects that it prints. Each test starts a fresh host resized to 900 by 1000. Actions go
 * through run, which clears the captured output first, so each returned string holds only what
 * those actions printed. sent does the same for packets pushed straight onto the network channel,
 * followed by one show. The icons, rows, card and effects helpers pick lines out of that text by
 * their prefixes.
 */
package com.tellanor.effectmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellanor.effectmanager.network.EffectManagerNetwork;
import com.tellanor.effectmanager.network.packet.ApplyEffectsPacket;
import com.tellanor.effectmanager.network.packet.ManagedEffectsSyncPacket;

import example.HostExample;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job, through the mod as the host example starts and drives it. */
class EffectManagerJobsTest {
    /**
     * Holds everything the host prints; run and sent reset it before each batch, so earlier output
     * never leaks into a result.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private HostExample host;

    @BeforeEach
    void start() throws Exception {
        host = new HostExample(new PrintStream(output, true, StandardCharsets.UTF_8));
        host.run("resize 900 1000");
    }

    @Test
    void aKeyPressInAWorldOpensTheScreenAndOtherPressesAreDropped() {
        assertTrue(run("press", "show").contains(" Effect Manager"));
        // Escape closes the screen and a later tick does not bring it back, so one press opens it
        // exactly once.
        assertEquals("no screen open", run("press", "esc", "tick 1", "show").strip());
        Minecraft client = Minecraft.m_91087_();
        // With the field that HostExample.logIn fills from the player set to null, as logOut
        // leaves it, the next press must be dropped and not remembered: once the field is
        // restored, a tick still shows no screen.
        client.f_91073_ = null;
        run("press");
        client.f_91073_ = host.player().m_9236_();
        assertEquals("no screen open", run("tick 1", "show").strip());
    }

    /**
     * At 900 wide, ten cards fill five rows, so there are two columns. At 400 wide, the two cards
     * left by the search take two rows, so there is one column, and the typed search text survives
     * the resize.
     */
    @Test
    void theScreenListsNonInstantEffectsByNameInColumnsByWidthAndAResizeKeepsItsState() {
        String wide = run("press", "show");
        assertEquals(List.of("fire_resistance", "haste", "jump_boost", "night_vision", "regeneration", "resistance",
                "slowness", "speed", "strength", "water_breathing"), icons(wide));
        assertEquals(5, rows(wide));
        String narrow = run("select 1", "search res", "resize 400 1000", "show");
        assertEquals(List.of("fire_resistance", "resistance"), icons(narrow));
        assertEquals(2, rows(narrow));
        assertTrue(narrow.contains(" [res]"));
        // A second state request would have reset this unapplied selection to the server's empty set.
        assertTrue(card(narrow, "fire_resistance").startsWith("[x]"));
    }

    @Test
    void searchKeepsEffectsWhoseNameContainsTheTextIgnoringCase() {
        assertEquals(List.of("fire_resistance", "resistance"), icons(run("press", "search rEs", "show")));
    }

    @Test
    void cardFieldsFollowTheBoxesTakeDigitsOnlyAndClampWhenCommitted() {
        // A card's fields refuse clicks until its box is ticked. The 'x' in '3x9' is refused while
        // typing, so the field holds 39. '0042' stays as typed until Enter commits it as 42.
        assertTrue(run("press", "level 1 5").contains("not active: Level"));
        run("select 1", "level 1 3x9", "duration 1 0042");
        assertEquals("[x] | icon minecraft:fire_resistance | Fire Resistance | Level | [39] | Seconds | [42] | [ ] | Infinite",
                card(run("show"), "fire_resistance"));
        // 999 clamps to 255 and 100000 seconds to 86400, and blank fields commit as 1 and 60. Once
        // Infinite is ticked, the seconds field turns inactive.
        assertTrue(card(run("level 1 999", "duration 1 100000", "show"), "fire_resistance").contains("[255] | Seconds | [86400]"));
        assertTrue(card(run("level 1", "duration 1", "show"), "fire_resistance").contains("[1] | Seconds | [60]"));
        assertTrue(run("infinite 1", "duration 1 5").contains("not active: Seconds"));

        // The first card's second widget is its level field, following the select, level,
        // infinite, duration order that HostExample uses. It is clicked without clearing, so
        // typing 000 after the committed 1 shows the raw 1000. Clicking another card's box then
        // commits it, clamped to 255.
        Screen screen = Minecraft.m_91087_().f_91080_;
        ContainerObjectSelectionList<?> list = (ContainerObjectSelectionList<?>) screen.children().get(0);
        screen.click((AbstractWidget) list.m_6702_().get(0).m_6702_().get(1));
        "000".chars().forEach(digit -> screen.charTyped((char) digit));
        assertTrue(card(run("show"), "fire_resistance").contains("Level | [1000] |"));
        assertTrue(card(run("select 2", "show"), "fire_resistance").contains("Level | [255] |"));
    }

    @Test
    void applyHasTheServerApplyTheSelectedSetDropTheRestAndReportIt() {
        // Level 3 becomes amplifier 2, and 42 seconds becomes 42 × 20 = 840 ticks. The infinite
        // haste at the default level 1 shows amplifier 0 for 600 ticks.
        String applied = run("press", "select 1", "level 1 3", "duration 1 42", "select 2", "infinite 2", "apply", "show");
        assertTrue(applied.contains("chat: Effects applied."));
        assertEquals(List.of("effect minecraft:fire_resistance amplifier 2 ticks 840",
                "effect minecraft:haste amplifier 0 ticks 600"), effects(applied));

        // Unticking fire resistance and applying again removes that effect from the player. A
        // reopened screen shows the server's set: only haste, with its seconds marked inactive
        // because Infinite is ticked.
        String reduced = run("select 1", "apply", "esc", "press", "show");
        assertEquals(List.of("effect minecraft:haste amplifier 0 ticks 600"), effects(reduced));
        assertTrue(card(reduced, "fire_resistance").startsWith("[ ]"));
        assertTrue(card(reduced, "haste").startsWith("[x] | icon minecraft:haste | Haste | Level | [1] | Seconds | [60] (inactive) | [x]"));
    }

    @Test
    void applySkipsInvalidEntriesAppliesTheRestAndSaysValidationFailed() {
        // Only the first haste entry here is valid. The server refuses an unknown id, an instant
        // effect, a malformed id, levels 0 and 256, and 0 and 86401 seconds. The second haste
        // repeats an id already taken. The kept entry is level 2, so amplifier 1, for 10 × 20 =
        // 200 ticks.
        String out = sent(() -> EffectManagerNetwork.channel().sendToServer(new ApplyEffectsPacket(List.of(
                entry("minecraft:unknown", 1, 60), entry("minecraft:instant_health", 1, 60), entry("not an id", 1, 60),
                entry("minecraft:speed", 0, 60), entry("minecraft:speed", 256, 60),
                entry("minecraft:speed", 1, 0), entry("minecraft:speed", 1, 86_401),
                entry("minecraft:haste", 2, 10), entry("minecraft:haste", 5, 10)))));
        assertTrue(out.startsWith("chat: Some effects were invalid and were not applied."));
        assertEquals(List.of("effect minecraft:haste amplifier 1 ticks 200"), effects(out));
    }

    @Test
    void clearRemovesTheManagedEffectsAndTheirRecordsAndResetsTheScreen() {
        String out = run("press", "select 1", "apply", "clear", "show");
        assertTrue(out.contains("chat: Managed effects cleared."));
        assertEquals(List.of(), effects(out));
        assertTrue(card(out, "fire_resistance").startsWith("[ ]"));
        // The restart saves the world's data. The mod's stored player list is then empty, with no
        // entry left behind by the cleared player.
        run("restart");
        assertEquals(0, host.savedData.get("intesa_effect_manager_managed_effects").m_128437_("Players", 10).size());
    }

    @Test
    void openingTheScreenShowsTheServersSetAndIgnoresMalformedOrInvalidSnapshots() {
        // After applying level 3 and reopening, the card is ticked at [3], so opening the screen
        // loads the server's set.
        run("press", "select 1", "level 1 3", "apply", "esc");
        String reopened = run("press", "show");
        assertTrue(card(reopened, "fire_resistance").startsWith("[x] | icon minecraft:fire_resistance | Fire Resistance | Level | [3]"));

        // Hand-built bytes that form no valid snapshot leave the next frame identical to the
        // previous one.
        EffectManagerNetwork.channel().deliver(bytes(3, 129), NetworkDirection.PLAY_TO_CLIENT, null);
        assertEquals(reopened, run("show"));

        // After this snapshot no card is ticked. Haste's level 256 and speed's 86401 seconds are
        // out of range, and the fire resistance entry has false where the other two have true.
        EffectManagerNetwork.channel().send(PacketDistributor.PLAYER.with(host::player), new ManagedEffectsSyncPacket(List.of(
                new ManagedEffectsSyncPacket.Entry("minecraft:fire_resistance", false, 3, 60, false),
                new ManagedEffectsSyncPacket.Entry("minecraft:haste", true, 256, 60, false),
                new ManagedEffectsSyncPacket.Entry("minecraft:speed", true, 1, 86_401, false))));
        String shown = run("show");
        assertTrue(card(shown, "fire_resistance").startsWith("[ ]"));
        assertTrue(card(shown, "haste").startsWith("[ ]"));
        assertTrue(card(shown, "speed").startsWith("[ ]"));
    }

    @Test
    void serverTicksEndTimedEffectsThatRanOutOrChangedAndTopUpInfiniteOnes() {
        // Fire resistance lasts 2 s = 40 ticks, speed (card 8) lasts 60 s, and haste is infinite.
        // Overwriting speed with a 100-tick amplifier-4 instance makes the server drop its record
        // within one tick, while fire resistance is still kept.
        run("press", "select 1", "duration 1 2", "select 8", "select 2", "infinite 2", "apply");
        host.player().m_7292_(new MobEffectInstance(
                ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_("speed")), 100, 4, false, true, true));
        String changed = run("tick 1", "esc", "press", "show");
        assertTrue(card(changed, "speed").startsWith("[ ]"));
        assertTrue(card(changed, "fire_resistance").startsWith("[x]"));

        // After 450 ticks in all, fire resistance has run out and is dropped. Haste has been
        // topped up, so it shows 550 ticks, not the 600 − 450 = 150 that a plain countdown would
        // leave.
        String later = run("tick 449", "esc", "press", "show");
        assertTrue(card(later, "fire_resistance").startsWith("[ ]"));
        assertTrue(card(later, "haste").startsWith("[x]"));
        assertEquals(List.of("effect minecraft:haste amplifier 0 ticks 550"), effects(later));
    }

    @Test
    void relogAndRestartKeepTheManagedSetAndDeathClearsIt() {
        // A relog and a restart carry both the effects and the saved records across. 510 ticks
        // after applying, fire resistance holds 1200 − 510 = 690 ticks, while haste has been
        // topped up to 400.
        run("press", "select 1", "select 2", "infinite 2", "apply", "tick 10", "relog", "restart", "tick 500");
        String kept = run("press", "show");
        assertTrue(card(kept, "fire_resistance").startsWith("[x]"));
        assertTrue(card(kept, "haste").startsWith("[x]"));
        assertEquals(List.of("effect minecraft:fire_resistance amplifier 0 ticks 690",
                "effect minecraft:haste amplifier 0 ticks 400"), effects(kept));

        // Dying clears the player's effects and posts a respawn. Nothing is reapplied afterwards,
        // and haste shows unticked.
        String dead = run("esc", "die", "tick 300", "press", "show");
        assertEquals(List.of(), effects(dead));
        assertTrue(card(dead, "haste").startsWith("[ ]"));
    }

    @Test
    void malformedApplyPacketsChangeNothingBringTheValidationMessageAndAResync() {
        // Fire resistance is applied at the default 60 s, which is 1200 ticks, and haste is ticked
        // but not applied. The 129 copies are refused as a whole: the player keeps only fire
        // resistance, and the resync that follows unticks haste on the open screen.
        run("press", "select 1", "apply", "select 2");
        String tooMany = sent(() -> EffectManagerNetwork.channel().sendToServer(
                new ApplyEffectsPacket(Collections.nCopies(129, entry("minecraft:speed", 1, 60)))));
        assertTrue(tooMany.startsWith("chat: Some effects were invalid and were not applied."));
        assertEquals(List.of("effect minecraft:fire_resistance amplifier 0 ticks 1200"), effects(tooMany));
        assertTrue(card(tooMany, "haste").startsWith("[ ]"));

        run("select 2");
        // Truncated bytes delivered to the server bring the same message. The effects stay as they
        // were, and the screen is resynced again.
        String truncated = sent(() -> EffectManagerNetwork.channel().deliver(bytes(0, 1, 40), NetworkDirection.PLAY_TO_SERVER, host.player()));
        assertTrue(truncated.startsWith("chat: Some effects were invalid and were not applied."));
        assertEquals(effects(tooMany), effects(truncated));
        assertTrue(card(truncated, "haste").startsWith("[ ]"));
    }

    /**
     * Actions run in order on the same host; the output is cleared first so the result holds only
     * what these actions printed.
     */
    private String run(String... actions) {
        output.reset();
        for (String action : actions) {
            host.run(action);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** What the chat and a frame show after a message sent outside the screen. */
    private String sent(Runnable send) {
        output.reset();
        send.run();
        host.run("show");
        return output.toString(StandardCharsets.UTF_8);
    }

    private static ApplyEffectsPacket.Entry entry(String id, int level, int seconds) {
        return new ApplyEffectsPacket.Entry(id, level, seconds, false);
    }

    /**
     * Writes each value as a variable-length int into a fresh buffer, to build packet bytes by
     * hand.
     */
    private static FriendlyByteBuf bytes(int... varInts) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        for (int value : varInts) {
            buffer.m_130130_(value);
        }
        return buffer;
    }

    /** The effects whose icons the frame drew, in reading order. */
    private static List<String> icons(String frame) {
        // The position word at the start of a line holds no colon, so the text after the first
        // colon is the effect's path.
        return frame.lines().filter(line -> line.contains(" icon minecraft:"))
                .map(line -> line.substring(line.indexOf(':') + 1)).toList();
    }

    private static long rows(String frame) {
        // Counts the distinct values after the comma in each icon line's first word. With ten
        // cards, 5 distinct values means two cards to a row.
        return frame.lines().filter(line -> line.contains(" icon ")).map(line -> line.split(" ")[0].split(",")[1]).distinct().count();
    }

    /** What a card drew, from its box to its infinity label, without positions. */
    private static String card(String frame, String effect) {
        // Drops each line's leading position word, then takes the line before the icon through the
        // eighth line after it. That gives nine items: box, icon, name, Level, level value,
        // Seconds, seconds value, infinite box and Infinite label.
        List<String> lines = frame.lines().map(line -> line.substring(line.indexOf(' ') + 1)).toList();
        int icon = lines.indexOf("icon minecraft:" + effect);
        return String.join(" | ", lines.subList(icon - 1, icon + 8));
    }

    private static List<String> effects(String output) {
        return output.lines().filter(line -> line.startsWith("effect ")).toList();
    }
}
