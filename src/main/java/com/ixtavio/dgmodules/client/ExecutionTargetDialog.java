/*
 * Shows a dialog for editing which entity types an execution module may target: three category
 * toggles plus a searchable, scrollable list of entity types, each with a per-type override
 * button. Every edit replaces the `draft` rules object with the one the rules method returns.
 * Nothing leaves the client until Save sends the draft with the menu's container id and the
 * provider id. Search text and the custom-only toggle both feed `matches`, which the list filter
 * and the visible count share through `refreshList`. Each tick closes the dialog if the menu is
 * gone and otherwise rechecks whether the module host still holds an execution module entity.
 */
package com.ixtavio.dgmodules.client;

import codechicken.lib.gui.modular.elements.GuiButton;
import codechicken.lib.gui.modular.elements.GuiDialog;
import codechicken.lib.gui.modular.elements.GuiElement;
import codechicken.lib.gui.modular.elements.GuiList;
import codechicken.lib.gui.modular.elements.GuiRectangle;
import codechicken.lib.gui.modular.elements.GuiSlider;
import codechicken.lib.gui.modular.elements.GuiText;
import codechicken.lib.gui.modular.elements.GuiTextField;
import codechicken.lib.gui.modular.lib.Constraints;
import codechicken.lib.gui.modular.lib.TextState;
import codechicken.lib.gui.modular.lib.geometry.Align;
import codechicken.lib.gui.modular.lib.geometry.Axis;
import codechicken.lib.gui.modular.lib.geometry.Constraint;
import codechicken.lib.gui.modular.lib.geometry.GeoParam;

import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.client.gui.modular.itemconfig.ConfigurableItemGui;
import com.brandon3055.draconicevolution.inventory.ConfigurableItemMenu;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixtavio.dgmodules.modules.ExecutionModuleEntity;
import com.ixtavio.dgmodules.modules.ExecutionModuleType;
import com.ixtavio.dgmodules.modules.ExecutionTargetRules;
import com.ixtavio.dgmodules.network.C2SExecutionTargets;
import com.ixtavio.dgmodules.network.NetworkHandler;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ExecutionTargetDialog extends GuiDialog {
    /**
     * Prefix for every translation key built by `text`, so `text("save")` resolves
     * `gui.dgmodules.execution_targets.save`.
     */
    private static final String PREFIX = "gui.dgmodules.execution_targets.";

    /**
     * Compared by identity against the player's open container in `tick` and `save`; a different
     * menu closes the dialog or blocks saving.
     */
    private final ConfigurableItemMenu menu;
    private final UUID providerId;
    private final List<TargetEntry> entries;
    private final GuiList<TargetEntry> list;
    /**
     * Starts as the rules passed in and is reassigned on each toggle or override click; labels and
     * colours read it through suppliers, so they follow every reassignment.
     */
    private ExecutionTargetRules draft;
    private String query = "";
    /**
     * When set, only entries with an override key in the draft pass `matches`.
     */
    private boolean customOnly;
    /**
     * Recomputed every tick from the host lookup; false shows the unavailable status and disables
     * Save.
     */
    private boolean available = true;
    /**
     * Number of entries passing `matches`, recomputed only by `refreshList`; drives the empty
     * label and the status count.
     */
    private int visibleCount;

    public ExecutionTargetDialog(GuiElement<?> parent, ConfigurableItemMenu menu,
            UUID providerId, ExecutionTargetRules rules) {
        super(parent);
        this.menu = menu;
        this.providerId = providerId;
        this.draft = rules;
        setOpaque(true);
        // Capped at 440x350 but kept 8 px inside each screen edge, e.g. a 300 px wide screen gives
        // a 284 px wide dialog.
        setSize(Math.min(440, parent.scaledScreenWidth() - 16),
                Math.min(350, parent.scaledScreenHeight() - 16));
        // Centres the dialog by anchoring its left edge at the screen midpoint minus half its own
        // width; the top edge does the same vertically.
        constrain(GeoParam.LEFT, Constraint.midPoint(
                getModularGui().get(GeoParam.LEFT), getModularGui().get(GeoParam.RIGHT), () -> -xSize() / 2.0));
        constrain(GeoParam.TOP, Constraint.midPoint(
                getModularGui().get(GeoParam.TOP), getModularGui().get(GeoParam.BOTTOM), () -> -ySize() / 2.0));
        Constraints.bind(GuiRectangle.toolTipBackground(this), this);

        GuiText title = new GuiText(this, Component.translatable("item_prop.dgmodules.execution_targets"))
                .setTextColour(0xffd780);
        position(title, this, 8, 7, xSize() - 16, 12);
        GuiText hint = new GuiText(this, text("hint")).setTextColour(0xaaaaaa);
        position(hint, this, 8, 23, xSize() - 16, 10);

        // Three buttons share the width minus two 8 px margins and two 4 px gaps: at 440 wide each
        // is 138.67, and the third ends at 432, leaving the right margin.
        double categoryWidth = (xSize() - 24) / 3.0;
        int index = 0;
        for (ExecutionTargetRules.Category category : ExecutionTargetRules.Category.values()) {
            // The label supplier is re-evaluated when drawn, so it shows the category's current
            // on/off state in the draft.
            GuiButton toggle = button(this, () -> Component.translatable(PREFIX + category.key).append(Component.literal(": "))
                    .append(Component.translatable(draft.enabled(category) ? "options.on" : "options.off")),
                    () -> draft = draft.toggle(category));
            toggle.setToggleMode(() -> draft.enabled(category));
            position(toggle, this, 8 + index++ * (categoryWidth + 4), 39, categoryWidth, 18);
        }

        GuiText customTitle = new GuiText(this, text("custom")).setAlignment(Align.LEFT).setTextColour(0xffd780);
        position(customTitle, this, 8, 65, xSize() - 16, 10);
        customTitle.setTooltip(new Component[] { text("override_hint") });
        GuiTextField.TextField search = ConfigurableItemGui.TOOLKIT.createTextField(this);
        // Leaves 126 px at the right for the 106 px custom-only button at `xSize() - 114` plus
        // spacing.
        position(search.container(), this, 8, 82, xSize() - 126, 18);
        search.field().setSuggestion(text("search")).setMaxLength(160);
        GuiButton only = button(this, () -> text(customOnly ? "custom_only" : "all_types"), () -> {
            customOnly = !customOnly;
            refreshList();
        });
        position(only, this, xSize() - 114, 82, 106, 18);
        only.setTooltip(new Component[] { text("show_hint") });

        // Must run after `draft` is assigned, because override ids from the draft are added to the
        // entries.
        entries = collectEntries();
        list = new GuiList<>(this);
        // Height `ySize() - 149` fills the space between the 106 px header and the status and
        // button rows; the width leaves room for the scrollbar placed at `xSize() - 15`.
        position(list, this, 8, 106, xSize() - 26, ySize() - 149);
        list.setDisplayBuilder(this::buildEntry).setFilter(this::matches).setItemSpacing(1);
        entries.forEach(list::add);
        GuiSlider.ScrollBar bar = GuiSlider.vanillaScrollBar(this, Axis.Y);
        position(bar.container(), this, xSize() - 15, 106, 7, ySize() - 149);
        bar.slider().setSliderState(list.scrollState()).setScrollableElement(list).bindSliderLength();
        // The scrollbar only appears when the filtered rows overflow the list.
        bar.container().setEnabled(() -> list.hiddenSize() > 0);

        // Each edit stores the raw text and calls `refreshList`, which also resets scrolling to
        // the top.
        search.field().setTextState(TextState.create(() -> query, value -> {
            query = value;
            refreshList();
        }));
        GuiText empty = new GuiText(this, text("empty")).setTextColour(0xaaaaaa);
        Constraints.bind(empty, list);
        // Overlaid on the list area and shown only while no entry matches.
        empty.setEnabled(() -> visibleCount == 0);
        GuiText status = new GuiText(this, () -> available
                ? Component.translatable(PREFIX + "count", visibleCount, draft.overrides().size())
                : text("unavailable"))
                .setAlignment(Align.LEFT).setTextColour(() -> available ? 0xaaaaaa : 0xff8888);
        position(status, this, 8, ySize() - 36, xSize() - 16, 10);
        GuiButton save = button(this, () -> text("save"), this::save);
        save.setDisabled(() -> !available);
        position(save, this, 8, ySize() - 23, (xSize() - 20) / 2.0, 16);
        GuiButton cancel = button(this, () -> Component.translatable("gui.cancel"), this::close);
        position(cancel, this, xSize() / 2.0 + 2, ySize() - 23, (xSize() - 20) / 2.0, 16);
        // Computes the first `visibleCount` before anything is drawn.
        refreshList();
    }

    /**
     * Builds one 28 px row: name on top and id below, both trimmed 118 px short of the right edge
     * to clear the 110 px selection button inset 3 px.
     */
    private GuiElement<?> buildEntry(GuiList<TargetEntry> parent, TargetEntry entry) {
        GuiElement<?> row = new GuiElement<>(parent).setHeight(28);
        Constraints.bind(new GuiRectangle(row).fill(0x80303030), row);
        GuiText name = new GuiText(row, entry.name).setAlignment(Align.LEFT).setTrim(true).setShadow(false);
        name.constrain(GeoParam.LEFT, Constraint.relative(row.get(GeoParam.LEFT), 4));
        name.constrain(GeoParam.RIGHT, Constraint.relative(row.get(GeoParam.RIGHT), -118));
        name.constrain(GeoParam.TOP, Constraint.relative(row.get(GeoParam.TOP), 3));
        name.setHeight(10);
        name.setTooltip(new Component[] { entry.name, Component.literal(entry.id.toString()) });
        GuiText id = new GuiText(row, Component.literal(entry.id.toString()))
                .setAlignment(Align.LEFT).setTrim(true).setTextColour(0x999999).setShadow(false);
        id.constrain(GeoParam.LEFT, Constraint.relative(row.get(GeoParam.LEFT), 4));
        id.constrain(GeoParam.RIGHT, Constraint.relative(row.get(GeoParam.RIGHT), -118));
        id.constrain(GeoParam.TOP, Constraint.relative(row.get(GeoParam.TOP), 15));
        id.setHeight(10);
        id.setTooltip(new Component[] { entry.name, Component.literal(entry.id.toString()) });
        // Cycles the entry's selection with `next()`; in custom-only mode the list is refreshed so
        // the filter is re-applied after the change.
        GuiButton selection = button(row, () -> text(draft.selection(entry.id).key), () -> {
            draft = draft.withOverride(entry.id, draft.selection(entry.id).next());
            if (customOnly) {
                refreshList();
            }
        });
        selection.setTooltip(new Component[] { text("override_hint") });
        selection.getLabel().setTextColour(() -> switch (draft.selection(entry.id)) {
            case DEFAULT -> 0xcccccc;
            case ALLOW -> 0x88ffaa;
            case DENY -> 0xff9999;
        });
        // A new override cannot be added once 4096 overrides exist
        selection.setDisabled(() -> draft.selection(entry.id) == ExecutionTargetRules.Selection.DEFAULT
                && draft.overrides().size() >= ExecutionTargetRules.MAX_OVERRIDES);
        selection.constrain(GeoParam.RIGHT, Constraint.relative(row.get(GeoParam.RIGHT), -3));
        selection.constrain(GeoParam.TOP, Constraint.relative(row.get(GeoParam.TOP), 5));
        selection.setSize(110, 18);
        return row;
    }

    /**
     * An empty or blank query matches everything, because every string contains "". A query such
     * as " Zomb " is stripped and lowercased to "zomb" and tested against the entry's prebuilt
     * lowercase search text.
     */
    private boolean matches(TargetEntry entry) {
        return (!customOnly || draft.overrides().containsKey(entry.id))
                && entry.search.contains(query.strip().toLowerCase(Locale.ROOT));
    }

    /**
     * Scroll resets to 0 because the filtered rows may now be fewer than the old scroll offset
     * allows.
     */
    private void refreshList() {
        visibleCount = (int) entries.stream().filter(this::matches).count();
        list.markDirty();
        list.scrollState().setPos(0);
    }

    /**
     * Reads every `en_us.json` in each namespace's resource stack and keeps the string values
     * whose keys start with `entity.`. This lets English names be searched alongside the localized
     * ones. For a repeated key, the later resource in the stack overwrites the earlier one.
     */
    private List<TargetEntry> collectEntries() {
        Map<String, String> english = new HashMap<>();
        ResourceManager resources = mc().getResourceManager();
        for (String namespace : resources.getNamespaces()) {
            for (Resource resource : resources.getResourceStack(
                    ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"))) {
                try (var reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet().stream()
                            .filter(entry -> entry.getKey().startsWith("entity.")
                                    && entry.getValue().isJsonPrimitive())
                            .forEach(entry -> english.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException | JsonParseException | IllegalStateException exception) {
                    LogUtils.getLogger().warn("Could not read English entity names in {}", namespace, exception);
                }
            }
        }
        // Keyed by id, so an override id that is also a registered type keeps its registry entry
        // in the `putIfAbsent` below.
        Map<ResourceLocation, TargetEntry> targets = new HashMap<>();
        BuiltInRegistries.ENTITY_TYPE.forEach(type -> {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            Component name = type.getDescription();
            // For `minecraft:zombie_villager` the search text joins the display name, the full id,
            // "zombie villager" and the English name, all lowercased.
            targets.put(id, new TargetEntry(id, name, (name.getString() + " " + id + " "
                    + id.getPath().replace('_', ' ') + " "
                    + english.getOrDefault(type.getDescriptionId(), "")).toLowerCase(Locale.ROOT)));
        });
        // Override ids with no registered entity type still get a row named by their id, so they
        // remain visible and editable.
        draft.overrides().keySet().forEach(id -> targets.putIfAbsent(id,
                new TargetEntry(id, Component.literal(id.toString()), id.toString())));
        // Sorted by display name ignoring case, with ties broken by the id string; the result is
        // an unmodifiable list.
        return targets.values().stream().sorted(Comparator
                .comparing((TargetEntry entry) -> entry.name.getString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(entry -> entry.id.toString())).toList();
    }

    private void save() {
        // Does nothing while the module is unavailable or the menu has changed, so the dialog then
        // stays open.
        if (available && mc().player != null && mc().player.containerMenu == menu) {
            NetworkHandler.sendToServer(new C2SExecutionTargets(menu.containerId, providerId, draft));
            close();
        }
    }

    @Override
    public void tick(double mouseX, double mouseY) {
        super.tick(mouseX, mouseY);
        // Checked before the host lookup, which needs both the player and this menu.
        if (mc().player == null || mc().player.containerMenu != menu) {
            close();
            return;
        }
        // The host is closed by try-with-resources after the check; a null host counts as
        // unavailable.
        try (ModuleHost host = menu.findHost(providerId, mc().player.registryAccess())) {
            available = host != null && host.getEntitiesByType(ExecutionModuleType.INSTANCE)
                    .anyMatch(ExecutionModuleEntity.class::isInstance);
        }
    }

    /**
     * Key 256 is GLFW's Escape and closes the dialog. This handler and the ones below return true,
     * reporting every key, character, scroll and release event as handled.
     */
    public boolean keyPressed(int key, int scancode, int modifiers) {
        if (key == 256) {
            close();
        }
        return true;
    }

    public boolean keyReleased(int key, int scancode, int modifiers) {
        return true;
    }

    public boolean charTyped(char character, int modifiers) {
        return true;
    }

    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        return true;
    }

    public boolean mouseReleased(double x, double y, int button) {
        return true;
    }

    private static Component text(String key) {
        return Component.translatable(PREFIX + key);
    }

    private static GuiButton button(GuiElement<?> parent, Supplier<Component> text, Runnable action) {
        return ConfigurableItemGui.TOOLKIT.createButton(parent, text).onPress(action);
    }

    /**
     * Places the element at a fixed offset from the parent's left and top edges with a fixed size.
     */
    private static void position(GuiElement<?> element, GuiElement<?> parent, double x, double y,
            double width, double height) {
        element.constrain(GeoParam.LEFT, Constraint.relative(parent.get(GeoParam.LEFT), x));
        element.constrain(GeoParam.TOP, Constraint.relative(parent.get(GeoParam.TOP), y));
        element.setSize(width, height);
    }

    /**
     * `search` is the lowercased text that `matches` tests the query against.
     */
    private record TargetEntry(ResourceLocation id, Component name, String search) {}
}
