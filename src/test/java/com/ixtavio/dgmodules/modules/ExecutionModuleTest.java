/*
 * Drives the Execution module the way Draconic Evolution's host and module grid do: installing it,
 * reading its tooltip, ticking uses back, releasing paid slashes, toggling it through its
 * properties and drawing its grid cell. Uses recover over RECOVERY_TICKS up to three. Slash state
 * out of range is clamped on construction and on network decode but rejected by the disk codec.
 * withModule and release reach the module through a host opened on PLAYER's main-hand sword.
 */
package com.ixtavio.dgmodules.modules;

import static com.ixtavio.dgmodules.TestHost.PLAYER;
import static com.ixtavio.dgmodules.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.*;

import codechicken.lib.gui.modular.lib.GuiRender;
import com.brandon3055.brandonscore.api.power.IOPStorage;
import com.brandon3055.brandonscore.api.power.OPStorage;
import com.brandon3055.draconicevolution.api.capability.DECapabilities;
import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.api.config.BooleanProperty;
import com.brandon3055.draconicevolution.api.config.ConfigProperty;
import com.brandon3055.draconicevolution.api.config.IntegerProperty;
import com.brandon3055.draconicevolution.api.modules.lib.StackModuleContext;
import com.brandon3055.draconicevolution.init.DEContent;
import com.google.gson.JsonParser;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.TestHost;
import com.ixtavio.dgmodules.logic.EnergySaverLogic;
import com.ixtavio.dgmodules.logic.ExecutionSlashLogic;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The module through its classes as DE's grid and host call them, then the slash-state rules. */
class ExecutionModuleTest {
    @BeforeEach
    void reset() {
        TestHost.reset();
    }

    /** Opens the host of the player's sword, applies the action to its module and writes it back. */
    private static <R> R withModule(java.util.function.Function<ExecutionModuleEntity, R> action) {
        try (ModuleHost host = DECapabilities.getHost(PLAYER.getMainHandItem())) {
            // Takes the first Execution entity on the host and throws if the sword has none;
            // closing the host afterwards keeps any change the action made.
            return action.apply((ExecutionModuleEntity) host.getEntitiesByType(ExecutionModuleType.INSTANCE).findFirst().orElseThrow());
        }
    }

    private static boolean release() {
        // The energy comes from the sword's own OP storage, through a module context for the main
        // hand.
        IOPStorage energy = new StackModuleContext(PLAYER.getMainHandItem(), PLAYER, EquipmentSlot.MAINHAND).getOpStorage();
        // Passes a full charge of CHARGE_TICKS and the current game time; the result tells whether
        // a slash was released and paid for.
        return withModule(m -> m.tryReleaseSlash(energy, ExecutionSlashState.CHARGE_TICKS, PLAYER.serverLevel().getGameTime()));
    }

    @Test
    void oneModulePerSwordAndTranslatedTooltip() {
        try (ModuleHost host = DECapabilities.getHost(new ItemStack(DEContent.SWORD_CHAOTIC.get()))) {
            assertNotNull(host.installModule(ModContent.EXECUTION_MODULE.get()));
            // A second Execution module on the same sword is refused with null, and the chaotic
            // chestpiece takes none at all.
            assertNull(host.installModule(ModContent.EXECUTION_MODULE.get()));
        }
        try (ModuleHost chest = DECapabilities.getHost(new ItemStack(DEContent.CHESTPIECE_CHAOTIC.get()))) {
            assertNull(chest.installModule(ModContent.EXECUTION_MODULE.get()));
        }
        List<Component> lines = new ItemStack(ModContent.EXECUTION_ITEM.get()).getTooltipLines(Item.TooltipContext.EMPTY, PLAYER, TooltipFlag.NORMAL);
        assertEquals("Execution Module", lines.getFirst().getString());
        // The mod's own five lines close the tooltip in this order, each keyed under
        // module.dgmodules.execution.; the loop then checks they are grey and have a loaded
        // translation.
        List<Component> own = lines.subList(lines.size() - 5, lines.size());
        assertEquals(List.of("desc", "slash", "uses", "adjust", "targets"), own.stream()
                .map(c -> ((TranslatableContents) c.getContents()).getKey().substring("module.dgmodules.execution.".length())).toList());
        for (Component line : own) {
            assertEquals(ChatFormatting.GRAY, line.getStyle().getColor());
            assertTrue(Language.getInstance().has(((TranslatableContents) line.getContents()).getKey()));
        }
        // More lines than the name plus these five, so lines from DE come first.
        assertTrue(lines.size() > 6, "DE's base lines come first");
    }

    @Test
    void hostTicksThreeReleasesExactEnergyAndStackRoundTrip() {
        // 3,000,000,000 is three payments of ENERGY_COST, which the payExact test shows to be
        // 1,000,000,000; the test ends with 0 OP stored and a fourth release refused.
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, TestHost.sword(0, 3_000_000_000L));
        // Three full recovery periods bring uses to 3, the cap shown by the clamp test.
        SERVER.tick(ExecutionSlashState.RECOVERY_TICKS * 3);
        assertEquals(3, TestHost.module(PLAYER.getMainHandItem()).getSlashState().uses());
        for (int i = 0; i < 3; i++) {
            assertTrue(release(), "release " + i);
            // Waiting out the cooldown between releases keeps each one from being blocked by the
            // one before.
            SERVER.tick(ExecutionSlashState.COOLDOWN_TICKS);
        }
        assertFalse(release());
        assertEquals(0L, DECapabilities.getOpStorage(PLAYER.getMainHandItem()).getOPStored());
        ExecutionModuleEntity module = TestHost.module(PLAYER.getMainHandItem());
        assertEquals(0, module.getSlashState().uses());
        ItemStack moduleItem = new ItemStack(ModContent.EXECUTION_ITEM.get());
        // Saving into a module item and loading into a new entity must keep both the slash state
        // and the target rules.
        module.saveEntityToStack(moduleItem, null);
        ExecutionModuleEntity fresh = new ExecutionModuleEntity(ModContent.EXECUTION_MODULE.get());
        fresh.loadEntityFromStack(moduleItem, null);
        assertEquals(module.getSlashState(), fresh.getSlashState());
        assertEquals(module.getTargetRules(), fresh.getTargetRules());
    }

    @Test
    void gridShowsUsesAndRecoveryTime() {
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, TestHost.sword(0, 0));
        // Fifty ticks from no uses is short of a recovery period, so the cell still reads 0/3
        // beside a remaining time such as 7.5s, in seconds to one decimal.
        SERVER.tick(50);
        GuiRender render = new GuiRender();
        TestHost.module(PLAYER.getMainHandItem()).renderModule(null, render, 0, 0, 64, 64, 0, 0, false, 0);
        assertTrue(render.strings().contains("0/3"), render.strings().toString());
        assertTrue(render.strings().stream().anyMatch(s -> s.matches("\\d+\\.\\ds")), render.strings().toString());
        assertFalse(render.calls("rect").isEmpty());
    }

    @Test
    void toggleWritesStackAndDisablesSlash() {
        assertTrue(ExecutionSlashLogic.hasEnabledExecutionSword(PLAYER));
        ItemStack sword = PLAYER.getMainHandItem();
        List<ConfigProperty> properties = withModule(m -> {
            List<ConfigProperty> list = new ArrayList<>();
            m.getEntityProperties(list);
            // The first property is the on/off toggle; clicking it with the sword writes the new
            // value into the stack's EXECUTION_ENABLED component.
            list.getFirst().onClick(sword);
            return list;
        });
        assertInstanceOf(IntegerProperty.class, properties.get(1));
        assertEquals(ExecutionModuleEntity.TARGET_CONFIG_PROPERTY, properties.get(1).getName());
        assertFalse(((BooleanProperty) sword.get(ModContent.EXECUTION_ENABLED.get())).getValue());
        assertFalse(ExecutionSlashLogic.hasEnabledExecutionSword(PLAYER));
    }

    @Test
    void recoveryRunsThroughCooldownAndValuesClamp() {
        // The fields are uses, recovery ticks, cooldown ticks and last tick. Recovery 199 plus one
        // reaches 200, so uses go from 1 to 2 and recovery restarts at 0. Cooldown drops from 5 to
        // 4, and tick 1 is recorded.
        ExecutionSlashState state = new ExecutionSlashState(1, 199, 5, 0).tick(1);
        assertEquals(new ExecutionSlashState(2, 0, 4, 1), state);
        // Ticking again at the same game time returns the same object, so two calls in one tick
        // cannot advance twice.
        assertSame(state, state.tick(1), "one advance per game tick");
        // The constructor clamps: uses 9 becomes 3, recovery 150 becomes 0 because uses are full,
        // and cooldown 99 becomes 30.
        assertEquals(new ExecutionSlashState(3, 0, 30, 7), new ExecutionSlashState(9, 150, 99, 7));
        // Negative uses and cooldown rise to 0, and recovery 900 is cut to 199, one tick short of
        // a new use.
        assertEquals(199, new ExecutionSlashState(-2, 900, -1, 0).recoveryTicks());
        // Releasing during a cooldown throws even though uses are left.
        assertThrows(IllegalStateException.class, () -> new ExecutionSlashState(2, 0, 3, 0).released(1));
    }

    @Test
    void diskCodecRejectsOutOfRangeWhileStreamCodecClamps() {
        var json = JsonParser.parseString("{\"uses\":4,\"recovery_ticks\":0,\"cooldown_ticks\":0}");
        // The disk codec turns uses 4 and categories 8 into errors instead of clamping them.
        assertTrue(ExecutionSlashState.CODEC.parse(JsonOps.INSTANCE, json).error().isPresent());
        assertTrue(ExecutionTargetRules.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"categories\":8}")).error().isPresent());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), SERVER.server().registryAccess());
        // The same kind of out-of-range values off the network are clamped: 7, 500, 31 and 3
        // decode as 3, 0, 30 and 3.
        buf.writeVarInt(7).writeVarInt(500).writeVarInt(31);
        buf.writeVarLong(3);
        assertEquals(new ExecutionSlashState(3, 0, 30, 3), ExecutionSlashState.STREAM_CODEC.decode(buf));
        // Target rules do not clamp on the network: the bytes 9 and 0 fail the decode.
        buf.writeByte(9).writeByte(0);
        assertThrows(io.netty.handler.codec.DecoderException.class, () -> ExecutionTargetRules.STREAM_CODEC.decode(buf));
    }

    @Test
    void entityCodecsRoundTripAndRejectUnknownModule() {
        ExecutionModuleEntity module = TestHost.module(PLAYER.getMainHandItem());
        // Toggling FRIENDLY makes the rules differ from DEFAULT, so the round trips prove the
        // rules are carried.
        module.setTargetRules(ExecutionTargetRules.DEFAULT.toggle(ExecutionTargetRules.Category.FRIENDLY));
        var json = ExecutionModuleEntity.CODEC.encodeStart(JsonOps.INSTANCE, module).getOrThrow();
        assertEquals(module, ExecutionModuleEntity.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), SERVER.server().registryAccess());
        ExecutionModuleEntity.STREAM_CODEC.encode(buf, module);
        assertEquals(module, ExecutionModuleEntity.STREAM_CODEC.decode(buf));
        // Pointing the module field at an unregistered id must make parsing fail.
        json.getAsJsonObject().addProperty("module", "dgmodules:missing");
        assertTrue(ExecutionModuleEntity.CODEC.parse(JsonOps.INSTANCE, json).error().isPresent());
    }

    @Test
    void payExactTakesAllOrWhatIsStoredAndShortPaymentIsHandedBack() {
        OPStorage storage = new OPStorage(10_000_000_000L).setEnergy(1_500_000_000L);
        // With 1,500,000,000 stored, the first payment takes the full ENERGY_COST and the second
        // only the 500,000,000 left, emptying the storage.
        assertEquals(ExecutionSlashState.ENERGY_COST, EnergySaverLogic.payExact(storage, ExecutionSlashState.ENERGY_COST));
        assertEquals(500_000_000L, EnergySaverLogic.payExact(storage, ExecutionSlashState.ENERGY_COST));
        assertEquals(0L, storage.getOPStored());
        OPStorage leaky = new OPStorage(10_000_000_000L) {
            // This storage halves every negative change, so paying 1,000,000,000 removes only
            // 500,000,000.
            @Override public long modifyEnergyStored(long amount) { return super.modifyEnergyStored(amount < 0 ? amount / 2 : amount); }
        }.setEnergy(2_000_000_000L);
        ExecutionModuleEntity module = TestHost.module(PLAYER.getMainHandItem());
        // The short payment fails the release, and the half taken is put back so 2,000,000,000
        // remain; uses stay at 3.
        assertFalse(module.tryReleaseSlash(leaky, 20, 1));
        assertEquals(2_000_000_000L, leaky.getOPStored());
        assertEquals(3, module.getSlashState().uses());
    }
}
