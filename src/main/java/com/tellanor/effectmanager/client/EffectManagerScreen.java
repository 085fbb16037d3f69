/*
 * Lists every registered mob effect not excluded by the m_8093_ filter as an EffectSelection,
 * sorted by lower-cased display name, under a search box and above Apply, Clear and Close buttons.
 * The screen and its EffectList share the same EffectSelection objects, so applyUi reads whatever
 * the list edited, and applyManagedState writes server state into them before asking the list to
 * resync. Opening the screen requests the server's managed set once. Apply sends the full selected
 * set, and Clear asks the server to drop that set while resetting local choices at once.
 */
package com.tellanor.effectmanager.client;

import com.tellanor.effectmanager.network.EffectManagerNetwork;
import com.tellanor.effectmanager.network.packet.ApplyEffectsPacket;
import com.tellanor.effectmanager.network.packet.ClearManagedEffectsPacket;
import com.tellanor.effectmanager.network.packet.ManagedEffectsSyncPacket;
import com.tellanor.effectmanager.network.packet.RequestManagedEffectsPacket;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class EffectManagerScreen extends Screen {
    private static final Component TITLE = Component.m_237115_("screen.intesa_effect_manager.title");
    private static final int SEARCH_HEIGHT = 18;
    private static final int BUTTON_HEIGHT = 20;
    private static final int HORIZONTAL_MARGIN = 8;
    private static final int CONTROL_GAP = 4;

    /**
     * Built once per screen; toList gives an unmodifiable list, so order and membership stay fixed
     * while each element's state changes.
     */
    private final List<EffectSelection> effects;
    /**
     * Kept outside the widgets so that, if this method runs again, the rebuilt search box and list
     * start from the last query instead of empty.
     */
    private String searchQuery = "";
    private EditBox searchBox;
    private EffectList effectList;
    /**
     * Guards requestManagedStateOnce so a rerun of the setup method does not ask the server again.
     */
    private boolean stateRequested;

    public EffectManagerScreen() {
        super(TITLE);
        this.effects = ForgeRegistries.MOB_EFFECTS.getValues().stream()
                .filter(effect -> !effect.m_8093_())
                .map(EffectSelection::new)
                .sorted(Comparator.comparing(effect -> effect.name().getString().toLowerCase(Locale.ROOT)))
                .toList();
    }

    @Override
    protected void m_7856_() {
        // The search box is the screen width minus both margins, held between 40 and 280 and
        // centred; a 400-wide screen gives width 280 at x 60.
        int searchWidth = Math.min(280, Math.max(40, this.f_96543_ - HORIZONTAL_MARGIN * 2));
        int searchX = (this.f_96543_ - searchWidth) / 2;
        int searchY = 18;
        // The footer row sits one button height plus a gap above the bottom, at 216 on a 240-high
        // screen, so the list spans from 39 down to 212.
        int footerY = this.f_96544_ - BUTTON_HEIGHT - CONTROL_GAP;
        int listTop = searchY + SEARCH_HEIGHT + CONTROL_GAP - 1;
        // Keeps the list at least one pixel tall when the screen is too short for the footer gap.
        int listBottom = Math.max(listTop + 1, footerY - CONTROL_GAP);
        int listWidth = EffectListLayout.listWidthForScreen(this.f_96543_);
        int listX = (this.f_96543_ - listWidth) / 2;
        this.effectList = this.m_142416_(new EffectList(this.f_96541_, listWidth, this.f_96544_, listTop, listBottom, this.effects));
        this.effectList.m_93507_(listX);
        this.effectList.filter(this.searchQuery);
        this.searchBox = new EditBox(this.f_96547_, searchX, searchY, searchWidth, SEARCH_HEIGHT, Component.m_237115_("screen.intesa_effect_manager.search"));
        this.searchBox.m_94199_(64);
        this.searchBox.m_257771_(Component.m_237115_("screen.intesa_effect_manager.search_hint"));
        this.searchBox.m_94144_(this.searchQuery);
        this.searchBox.m_94151_(value -> {
            this.searchQuery = value;
            this.effectList.filter(value);
        });
        this.m_142416_(this.searchBox);

        int availableWidth = Math.max(1, this.f_96543_ - HORIZONTAL_MARGIN * 2);
        // Three equal buttons share the space left after two gaps, capped at 100; with 384 usable
        // pixels (384-8)/3 is 125, so each is 100 and the 308-wide row starts at x 46.
        int buttonWidth = Math.max(1, Math.min(100, (availableWidth - CONTROL_GAP * 2) / 3));
        int buttonsWidth = buttonWidth * 3 + CONTROL_GAP * 2;
        int buttonX = (this.f_96543_ - buttonsWidth) / 2;
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.intesa_effect_manager.apply"), button -> this.applyUi())
                .m_252987_(buttonX, footerY, buttonWidth, BUTTON_HEIGHT)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.intesa_effect_manager.clear"), button -> this.clearUi())
                .m_252987_(buttonX + buttonWidth + CONTROL_GAP, footerY, buttonWidth, BUTTON_HEIGHT)
                .m_253136_());
        this.requestManagedStateOnce();
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.intesa_effect_manager.close"), button -> this.m_7379_())
                .m_252987_(buttonX + (buttonWidth + CONTROL_GAP) * 2, footerY, buttonWidth, BUTTON_HEIGHT)
                .m_253136_());
    }

    @Override
    public void m_86600_() {
        this.searchBox.m_94120_();
        this.effectList.tick();
    }

    private void applyUi() {
        // Runs before the selections are read, so anything it writes into them is part of the
        // packet.
        this.effectList.commitNumericFields();
        // Sends only selected effects, keyed by registry id string; an empty selection still goes
        // out as an empty list, and an effect with no registry key throws here instead of sending.
        List<ApplyEffectsPacket.Entry> selectedEffects = this.effects.stream()
                .filter(EffectSelection::selected)
                .map(effect -> new ApplyEffectsPacket.Entry(Objects.requireNonNull(ForgeRegistries.MOB_EFFECTS.getKey(effect.effect())).toString(), effect.level(), effect.durationSeconds(), effect.infinite()))
                .toList();
        EffectManagerNetwork.channel().sendToServer(new ApplyEffectsPacket(selectedEffects));
    }

    private void clearUi() {
        EffectManagerNetwork.channel().sendToServer(ClearManagedEffectsPacket.INSTANCE);
        // Selections reset right away rather than waiting for a sync reply, and refresh reuses the
        // current query so the visible rows stay filtered.
        this.effects.forEach(EffectSelection::reset);
        this.effectList.refresh(this.searchQuery);
    }

    private void requestManagedStateOnce() {
        if (!this.stateRequested) {
            this.stateRequested = true;
            EffectManagerNetwork.channel().sendToServer(RequestManagedEffectsPacket.INSTANCE);
        }
    }

    void applyManagedState(ManagedEffectsSyncPacket packet) {
        // A packet that failed to decode leaves the current selections untouched.
        if (packet.malformed()) {
            return;
        }
        Map<ResourceLocation, ManagedEffectsSyncPacket.Entry> managedById = new HashMap<>();
        for (ManagedEffectsSyncPacket.Entry entry : packet.entries()) {
            ResourceLocation effectId = ResourceLocation.m_135820_(entry.effectId());
            // Drops entries with an unparsable id, a false enabled flag, a level outside 1 to 255
            // or a duration outside 1 to 86400 seconds; an entry with level 0 therefore leaves its
            // effect reset below.
            if (effectId == null || !entry.enabled() || entry.displayLevel() < 1
                    || entry.displayLevel() > 255
                    || entry.durationSeconds() < 1
                    || entry.durationSeconds() > 86400) {
                continue;
            }
            // If the same id appears twice, the first valid entry wins.
            managedById.putIfAbsent(effectId, entry);
        }
        // Every listed effect is overwritten, and ones missing from the valid set go back to
        // defaults, so the screen mirrors the snapshot; ids the screen does not list are ignored.
        for (EffectSelection effect : this.effects) {
            ResourceLocation effectId = ForgeRegistries.MOB_EFFECTS.getKey(effect.effect());
            ManagedEffectsSyncPacket.Entry managed = managedById.get(effectId);
            if (managed == null) {
                effect.reset();
            } else {
                effect.setSelected(true);
                effect.setLevel(managed.displayLevel());
                effect.setDurationSeconds(managed.durationSeconds());
                effect.setInfinite(managed.infinite());
            }
        }
        this.effectList.syncModels();
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Background and centred white title at y 6 come first, widgets over them, and the hovered
        // tooltip last so it is drawn on top.
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 6, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.effectList.renderHoveredTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6913_() {
        return true;
    }
}
