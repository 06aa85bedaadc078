/*
 * Drives Draconic Evolution's item config GUI on the test client to reach the execution target
 * dialog. It checks listing, search, category toggles, per-type overrides, cancel and save, and
 * then the ExecutionTargetRules logic itself. Clicks go through ModularGui.mouseClicked at the
 * centre of each element, and buttons are found by their translated label, so the tests follow the
 * paths a player uses. After a save, the rules are read back from the module on the server's sword
 * and from the client's copy, and a slash is checked against them.
 */
package com.ixtavio.dgmodules.client;

import static com.ixtavio.dgmodules.TestHost.PLAYER;
import static com.ixtavio.dgmodules.TestHost.SERVER;
import static com.ixtavio.dgmodules.client.ClientHost.*;
import static org.junit.jupiter.api.Assertions.*;

import codechicken.lib.gui.modular.ModularGui;
import codechicken.lib.gui.modular.elements.GuiButton;
import codechicken.lib.gui.modular.elements.GuiElement;
import codechicken.lib.gui.modular.elements.GuiList;
import codechicken.lib.gui.modular.elements.GuiText;
import codechicken.lib.gui.modular.elements.GuiTextField;
import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.client.gui.modular.itemconfig.ConfigurableItemGui;
import com.brandon3055.draconicevolution.client.gui.modular.itemconfig.PropertyElement;
import com.brandon3055.draconicevolution.init.DEContent;
import com.brandon3055.draconicevolution.inventory.ConfigurableItemMenu;
import com.ixtavio.dgmodules.TestHost;
import com.ixtavio.dgmodules.modules.ExecutionModuleEntity;
import com.ixtavio.dgmodules.modules.ExecutionModuleType;
import com.ixtavio.dgmodules.modules.ExecutionTargetRules;
import com.ixtavio.dgmodules.modules.ExecutionTargetRules.Category;
import com.ixtavio.dgmodules.network.C2SExecutionTargets;
import com.ixtavio.dgmodules.network.NetworkHandler;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.host.Network;
import standin.host.StandInClient;

/** The target dialog and its save from DE's config GUI in the stand-in client, then the target rules. */
class ExecutionTargetDialogTest {
    /**
     * Translation key prefix of the dialog's labels; button() matches buttons by the translated
     * text of this prefix plus a suffix.
     */
    private static final String PREFIX = "gui.dgmodules.execution_targets.";
    /**
     * Registry ids used to find rows and as override targets.
     */
    private static final ResourceLocation ZOMBIE = EntityType.getKey(EntityType.ZOMBIE), PIG = EntityType.getKey(EntityType.PIG);
    private StandInClient client;
    /**
     * The provider id of the sword's module host, which C2SExecutionTargets uses to name the item
     * to change.
     */
    private UUID provider;
    /**
     * Set by openDialog; clicks, searches and key presses all go through this GUI.
     */
    private ModularGui gui;

    @BeforeEach
    void start() {
        client = TestHost.client();
        provider = DECapabilities.getProviderId(PLAYER.getMainHandItem());
        run(client, 1);
    }

    @AfterEach
    void stop() {
        client.disconnect();
    }

    /** Opens DE's config GUI on the sword (menu 5 on both sides) and presses the target row's button. */
    private ExecutionTargetDialog openDialog() {
        // Opening the menu with id 5 on both the server player and the client player makes the
        // save packet's container id match the server's open menu; a later id of 6 is refused.
        ConfigurableItemMenu.open(PLAYER, 5);
        ConfigurableItemMenu menu = ConfigurableItemMenu.open(client.player(), 5);
        // The GUI is opened on the client's own copy of the held sword.
        ConfigurableItemGui config = ConfigurableItemGui.open(menu, client.player().getMainHandItem());
        gui = config.getModularGui();
        PropertyElement row = config.findProperty(ExecutionModuleEntity.TARGET_CONFIG_PROPERTY);
        // DE's own value button must be absent because the dialog's open button takes its place,
        // while the label still shows the property name.
        assertNull(row.getValueButton(), "DE's value button is replaced");
        assertEquals("Execution Targets", row.getLabel().getText().getString());
        click(button(row, PREFIX + "open"));
        // The dialog is added as a child of the GUI root, so it is found there by its type.
        return (ExecutionTargetDialog) gui.getRoot().getChildren().stream().filter(ExecutionTargetDialog.class::isInstance).findFirst().orElseThrow();
    }

    private void click(GuiElement<?> element) {
        // Clicks the element's integer centre with button 0; mouseClicked must report the click as
        // handled, so a click on nothing fails the test.
        assertTrue(gui.mouseClicked((element.xMin() + element.xMax()) / 2, (element.yMin() + element.yMax()) / 2, 0));
    }

    /**
     * Labels are matched by prefix because some carry a trailing state, such as the hostile
     * toggle's on/off text; the first match wins.
     */
    private static GuiButton button(GuiElement<?> parent, String key) {
        String label = Component.translatable(key).getString();
        return parent.descendants().filter(GuiButton.class::isInstance).map(GuiButton.class::cast)
                .filter(b -> b.getLabel().getText().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private static GuiList<?> list(ExecutionTargetDialog dialog) {
        return (GuiList<?>) dialog.descendants().filter(GuiList.class::isInstance).findFirst().orElseThrow();
    }

    /**
     * Returns the GuiText strings from the given index on; in a row, index 0 is the display name
     * and index 1 is the registry id.
     */
    private static List<String> texts(GuiElement<?> element, int index) {
        return element.descendants().filter(GuiText.class::isInstance).map(t -> ((GuiText) t).getText().getString()).skip(index).toList();
    }

    /** Each visible row's id text. */
    private static List<String> ids(ExecutionTargetDialog dialog) {
        return list(dialog).getVisible().stream().map(row -> texts(row, 1).getFirst()).toList();
    }

    /**
     * Finds the visible row whose id text equals the given id and returns its first button, the
     * selection button; this throws if a search has filtered the row out.
     */
    private GuiButton selection(ExecutionTargetDialog dialog, ResourceLocation id) {
        return list(dialog).getVisible().stream().filter(row -> texts(row, 1).getFirst().equals(id.toString())).findFirst()
                .orElseThrow().descendants().filter(GuiButton.class::isInstance).map(GuiButton.class::cast).findFirst().orElseThrow();
    }

    private void search(ExecutionTargetDialog dialog, String query) {
        // Clicking focuses the field; a key is then pressed repeatedly until the field is empty
        // and the query is typed, so each search replaces the previous one.
        GuiTextField field = (GuiTextField) dialog.descendants().filter(GuiTextField.class::isInstance).findFirst().orElseThrow();
        click(field);
        while (!field.getValue().isEmpty()) gui.keyPressed(259, 0, 0);
        gui.type(query);
    }

    /**
     * TestHost.module returns a copy, so this reads the server sword as it stands at the moment of
     * the call.
     */
    private static ExecutionTargetRules serverRules() {
        return TestHost.module(PLAYER.getMainHandItem()).getTargetRules();
    }

    /**
     * Changes made to the entity while the host is open are written back when the try block closes
     * the host.
     */
    private static void setServerRules(ExecutionTargetRules rules) {
        try (ModuleHost host = DECapabilities.getHost(PLAYER.getMainHandItem())) {
            ((ExecutionModuleEntity) host.getEntitiesByType(ExecutionModuleType.INSTANCE).findFirst().orElseThrow()).setTargetRules(rules);
        }
    }

    @Test
    void dialogListsSearchesTogglesCyclesAndClosesWithoutSending() {
        ExecutionTargetDialog dialog = openDialog();
        List<String> all = ids(dialog);
        // With the default rules, every registered entity type gets a row.
        assertEquals(BuiltInRegistries.ENTITY_TYPE.keySet().size(), all.size(), "every registered type");
        List<String> names = list(dialog).getVisible().stream().map(row -> texts(row, 0).getFirst()).toList();
        // Display names must already be in case-insensitive order.
        assertEquals(names.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), names, "sorted by name");

        search(dialog, "zomb");
        assertEquals(List.of(ZOMBIE.toString(), EntityType.getKey(EntityType.ZOMBIFIED_PIGLIN).toString()), ids(dialog));
        click(button(dialog, PREFIX + "hostile"));
        assertTrue(button(dialog, PREFIX + "hostile").getLabel().getText().getString().endsWith(Component.translatable("options.off").getString()));
        // One click moves a row from default to allow; pig below gets two clicks and so reaches
        // deny.
        click(selection(dialog, ZOMBIE));
        search(dialog, "pig");
        click(selection(dialog, PIG));
        click(selection(dialog, PIG));
        assertEquals(Component.translatable(PREFIX + "deny").getString(), selection(dialog, PIG).getLabel().getText().getString());
        int shown = ids(dialog).size();
        // The status line counts shown rows and overrides set: two here, for zombie and pig.
        assertTrue(texts(dialog, 0).contains(Component.translatable(PREFIX + "count", shown, 2).getString()), "status line");
        search(dialog, "");
        assertEquals(all, ids(dialog), "an empty search shows everything again");
        // all_types switches the list to only the types with an override, leaving pig and zombie;
        // both lists are sorted before comparing because display order may differ.
        click(button(dialog, PREFIX + "all_types"));
        assertEquals(List.of(PIG.toString(), ZOMBIE.toString()).stream().sorted().toList(), ids(dialog).stream().sorted().toList(), "custom only");

        // Key 256 is the Escape press named in the assertion; closing this way throws the edits
        // away.
        gui.keyPressed(256, 0, 0);
        assertFalse(dialog.isOpen(), "Escape closes");
        ExecutionTargetDialog again = openDialog();
        // The reopened dialog lists every type again, so the filter and overrides from the closed
        // one were not kept.
        assertEquals(all.size(), ids(again).size(), "a new dialog starts from the saved rules");
        click(button(again, "gui.cancel"));
        assertFalse(again.isOpen(), "Cancel closes");
        assertTrue(sent(Network.Direction.TO_SERVER, C2SExecutionTargets.class).isEmpty());
        assertEquals(ExecutionTargetRules.DEFAULT, serverRules());
    }

    @Test
    void saveStoresRulesOnTheModuleAndTheNextSlashFollowsThem() {
        ExecutionTargetDialog dialog = openDialog();
        click(button(dialog, PREFIX + "hostile"));
        search(dialog, "zomb");
        click(selection(dialog, ZOMBIE));
        search(dialog, "pig");
        click(selection(dialog, PIG));
        click(selection(dialog, PIG));
        click(button(dialog, PREFIX + "save"));
        assertFalse(dialog.isOpen());
        // Expected rules: every category but hostile, whose bit the mask clears from
        // ALL_CATEGORIES, with zombie allowed and pig denied.
        ExecutionTargetRules saved = new ExecutionTargetRules(ExecutionTargetRules.ALL_CATEGORIES & ~Category.HOSTILE.mask, Map.of(ZOMBIE, true, PIG, false));
        C2SExecutionTargets packet = sent(Network.Direction.TO_SERVER, C2SExecutionTargets.class).getFirst();
        // The packet names container 5 and the sword's provider id, matching what openDialog
        // opened.
        assertEquals(new C2SExecutionTargets(5, provider, saved), packet);
        assertEquals(saved, serverRules());
        // One tick brings the sword to the client, whose copy then holds the same rules.
        run(client, 1);
        assertEquals(saved, TestHost.module(client.player().getMainHandItem()).getTargetRules(), "the client's copy follows");

        // Three packets follow that must be refused: the wrong container id 6, a chestpiece's
        // provider from slot 20, and a random provider id.
        NetworkHandler.sendToServer(new C2SExecutionTargets(6, provider, ExecutionTargetRules.NONE));
        ItemStack chest = new ItemStack(DEContent.CHESTPIECE_CHAOTIC.get());
        PLAYER.getInventory().setItem(20, chest);
        // The chestpiece is a module host, but it has no execution module.
        NetworkHandler.sendToServer(new C2SExecutionTargets(5, DECapabilities.getProviderId(chest), ExecutionTargetRules.NONE));
        NetworkHandler.sendToServer(new C2SExecutionTargets(5, UUID.randomUUID(), ExecutionTargetRules.NONE));
        assertEquals(saved, serverRules(), "another container, a host without the module or no host change nothing");
        // A hand-made two-byte buffer must be rejected by the rules codec with DecoderException
        // rather than being read.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), SERVER.server().registryAccess());
        buf.writeByte(8).writeByte(0);
        assertThrows(DecoderException.class, () -> ExecutionTargetRules.STREAM_CODEC.decode(buf));

        // Zombie and pig stand side by side, two blocks ahead, so only the rules decide which one
        // the slash kills.
        Entity zombie = TestHost.spawn(EntityType.ZOMBIE, 2.0, 0.0), pig = TestHost.spawn(EntityType.PIG, 2.0, 0.8);
        // A 21-tick charge and its release perform the slash.
        charge(client, 21);
        assertFalse(zombie.isAlive(), "Zombie: allowed by its override");
        // Hostile is off, but zombie's ALLOW override wins; friendly is on, but pig's DENY
        // override wins.
        assertTrue(pig.isAlive(), "Pig: denied by its override");
    }

    @Test
    void aPackWithABrokenEnglishFileLeavesTheDialogWorking(@TempDir Path pack) throws Exception {
        // A resource pack whose English language file is broken must not stop the dialog from
        // listing every type.
        Path lang = Files.createDirectories(pack.resolve("assets/brokenpack/lang"));
        // The JSON ends right after a key, so parsing it fails.
        Files.writeString(lang.resolve("en_us.json"), "{\"entity.brokenpack.thing\": ");
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        // The pack directory goes on a URLClassLoader child of the current loader, which is set as
        // the thread's context loader, so lookups through that loader can find it.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {pack.toUri().toURL()}, before)) {
            thread.setContextClassLoader(loader);
            assertEquals(BuiltInRegistries.ENTITY_TYPE.keySet().size(), ids(openDialog()).size());
        } finally {
            // The old loader is put back even when the assertion fails, so later tests do not see
            // the pack.
            thread.setContextClassLoader(before);
        }
    }

    @Test
    void rulesClassifyOverrideCycleCapAndKeepStaleIds() {
        var level = SERVER.overworld();
        assertEquals(Category.NEUTRAL, ExecutionTargetRules.classify(EntityType.ZOMBIFIED_PIGLIN.create(level)), "neutral before hostile");
        assertEquals(Category.NEUTRAL, ExecutionTargetRules.classify(EntityType.SPIDER.create(level)));
        assertEquals(Category.HOSTILE, ExecutionTargetRules.classify(EntityType.ZOMBIE.create(level)));
        assertEquals(Category.FRIENDLY, ExecutionTargetRules.classify(EntityType.PIG.create(level)));
        LivingEntity zombie = EntityType.ZOMBIE.create(level);
        // An override beats the categories both ways: ALLOW on NONE lets a zombie through, and
        // DENY on DEFAULT blocks it.
        assertTrue(ExecutionTargetRules.NONE.withOverride(ZOMBIE, ExecutionTargetRules.Selection.ALLOW).allows(zombie), "overrides win");
        assertFalse(ExecutionTargetRules.DEFAULT.withOverride(ZOMBIE, ExecutionTargetRules.Selection.DENY).allows(zombie));

        Map<ResourceLocation, Boolean> stale = new HashMap<>();
        // Fills the override map up to MAX_OVERRIDES entries with ids in a namespace that no
        // registry knows, so every entry is stale and the map is full.
        for (int i = 0; i < ExecutionTargetRules.MAX_OVERRIDES; i++) stale.put(ResourceLocation.fromNamespaceAndPath("gone", "mob" + i), true);
        setServerRules(new ExecutionTargetRules(ExecutionTargetRules.ALL_CATEGORIES, stale));
        // The rules are written on the server; one tick syncs them to the client before the dialog
        // reads them.
        run(client, 1);
        ExecutionTargetDialog dialog = openDialog();
        search(dialog, "gone:mob17");
        // The search matches mob17, mob170 to mob179 and mob1700 onward; the first four show that
        // stale ids are listed in string order.
        assertEquals(List.of("gone:mob17", "gone:mob170", "gone:mob1700", "gone:mob1701"), ids(dialog).subList(0, 4), "stale overrides are listed");
        search(dialog, "zombie");
        // With the map full, a type without an override cannot get one, so its button is disabled.
        assertTrue(selection(dialog, ZOMBIE).isDisabled(), "no new override past 4096");
        search(dialog, "gone:mob17");
        GuiButton staleButton = selection(dialog, ResourceLocation.fromNamespaceAndPath("gone", "mob17"));
        List<String> cycle = new ArrayList<>();
        // Starting from the stale ALLOW, three clicks give DENY, DEFAULT and ALLOW again; the
        // button is fetched again after each click instead of being reused.
        for (int i = 0; i < 3; i++) {
            click(staleButton);
            staleButton = selection(dialog, ResourceLocation.fromNamespaceAndPath("gone", "mob17"));
            cycle.add(staleButton.getLabel().getText().getString());
        }
        assertEquals(List.of("deny", "default", "allow").stream().map(k -> Component.translatable(PREFIX + k).getString()).toList(), cycle,
                "ALLOW -> DENY -> DEFAULT -> ALLOW");
        search(dialog, "zombie");
        // Cycling through DEFAULT and back to ALLOW leaves the map full at 4096, so zombie stays
        // disabled.
        assertTrue(selection(dialog, ZOMBIE).isDisabled());
    }
}
