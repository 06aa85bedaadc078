/*
 * Holds the per-install runtime state of the Execution module: an on/off toggle for the active
 * slash, the ExecutionSlashState counters and the target rules. Both server ticks and release
 * attempts advance the slash state. A release pays ExecutionSlashState.ENERGY_COST from the
 * supplied energy storage and spends a use, and every change calls markDirty. The same three
 * values are written to and read from item stack data components, and both codecs rebuild the
 * entity and then reattach the toggle's change listener. In a module grid, the entity draws its
 * remaining uses with a recovery or cooldown bar.
 */
package com.ixtavio.dgmodules.modules;

import codechicken.lib.gui.modular.lib.GuiRender;

import com.brandon3055.brandonscore.api.power.IOPStorage;
import com.brandon3055.draconicevolution.api.config.BooleanProperty;
import com.brandon3055.draconicevolution.api.config.ConfigProperty;
import com.brandon3055.draconicevolution.api.config.IntegerProperty;
import com.brandon3055.draconicevolution.api.modules.Module;
import com.brandon3055.draconicevolution.api.modules.data.NoData;
import com.brandon3055.draconicevolution.api.modules.lib.ModuleContext;
import com.brandon3055.draconicevolution.api.modules.lib.ModuleEntity;
import com.brandon3055.draconicevolution.api.modules.lib.StackModuleContext;
import com.brandon3055.draconicevolution.init.DEModules;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.logic.EnergySaverLogic;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class ExecutionModuleEntity extends ModuleEntity<NoData> {
    /**
     * Created lazily by getOrCreateActiveSlashEnabled. It stays empty until first needed or until
     * loaded from a stack or a codec.
     */
    private Optional<BooleanProperty> activeSlashEnabled = Optional.empty();
    private ExecutionSlashState slashState = ExecutionSlashState.EMPTY;
    private ExecutionTargetRules targetRules = ExecutionTargetRules.DEFAULT;

    public ExecutionModuleEntity(Module<NoData> module) {
        super(module);
    }

    public ExecutionModuleEntity(Module<NoData> module, int gridX, int gridY) {
        super(module, gridX, gridY);
    }

    @Override
    public ModuleEntity<?> copy() {
        var copy = new ExecutionModuleEntity(module, getGridX(), getGridY());
        // The toggle is copied so the two entities never share one property, and attachListener
        // then binds the copy's listener to the new entity.
        copy.activeSlashEnabled = activeSlashEnabled.map(BooleanProperty::copy);
        copy.slashState = slashState;
        copy.targetRules = targetRules;
        copy.attachListener();
        return copy;
    }

    @Override
    public void getEntityProperties(List<ConfigProperty> properties) {
        // Calling getOrCreate here makes sure the toggle exists before the config list shows it.
        properties.add(getOrCreateActiveSlashEnabled());
        properties.add(targetConfig);
    }

    public static final String TARGET_CONFIG_PROPERTY = "dgmodules_execution_targets";

    private final IntegerProperty targetConfig = createTargetConfig();

    /**
     * The range 0 to 0 pins the value at zero, so this entry carries only its name, label and hint
     * tooltip.
     */
    private static IntegerProperty createTargetConfig() {
        var property = new IntegerProperty(TARGET_CONFIG_PROPERTY,
                Component.translatable("item_prop.dgmodules.execution_targets"), 0).range(0, 0);
        property.setToolTip(() -> Component.translatable("gui.dgmodules.execution_targets.open_hint"));
        return property;
    }

    public ExecutionTargetRules getTargetRules() {
        return targetRules;
    }

    public void setTargetRules(ExecutionTargetRules targetRules) {
        // Only a real change marks the entity dirty. A null argument fails equals and then throws
        // from requireNonNull, which leaves the old rules in place.
        if (!this.targetRules.equals(targetRules)) {
            this.targetRules = java.util.Objects.requireNonNull(targetRules);
            markDirty();
        }
    }

    private BooleanProperty getOrCreateActiveSlashEnabled() {
        // The toggle defaults to enabled. Whenever its value changes, the listener copies the
        // property into the stack's EXECUTION_ENABLED component and marks the entity dirty.
        return activeSlashEnabled.orElseGet(() -> {
            var property = new BooleanProperty("active_slash_enabled", Component.translatable("item_prop.dgmodules.active_slash"), true);
            property.setChangeListener(stack -> {
                stack.set(ModContent.EXECUTION_ENABLED.get(), property.copy());
                markDirty();
            });
            this.activeSlashEnabled = Optional.of(property);
            return property;
        });
    }

    /**
     * Some property instances do not come from getOrCreateActiveSlashEnabled: copies, stack loads
     * and decoded values. Those need this call to get the same stack-writing listener bound to
     * this entity.
     */
    private void attachListener() {
        activeSlashEnabled.ifPresent(property -> property.setChangeListener(stack -> {
            stack.set(ModContent.EXECUTION_ENABLED.get(), property.copy());
            markDirty();
        }));
    }

    public boolean isActiveSlashEnabled() {
        return getOrCreateActiveSlashEnabled().getValue();
    }

    public ExecutionSlashState getSlashState() {
        return slashState;
    }

    /**
     * Requires the toggle on, a storage present, at least one use, no cooldown and at least
     * ENERGY_COST stored. Charge time is not checked here.
     */
    public boolean canStartSlash(IOPStorage energy) {
        return isActiveSlashEnabled() && energy != null
                && slashState.canStart(energy.getOPStored());
    }

    public boolean tryReleaseSlash(IOPStorage energy, long chargeTicks, long gameTick) {
        // Advancing first brings recovery and cooldown up to this gameTick. Because the state
        // records lastTick, a server tick in the same game tick will not advance it a second time.
        advanceSlashState(gameTick);
        if (!isActiveSlashEnabled() || energy == null
                || !slashState.canRelease(chargeTicks, energy.getOPStored())) {
            return false;
        }
        // Payment must be exact. A short payment is handed back through modifyEnergyStored, and
        // the release fails without touching the slash state.
        long paid = EnergySaverLogic.payExact(energy, ExecutionSlashState.ENERGY_COST);
        if (paid != ExecutionSlashState.ENERGY_COST) {
            if (paid > 0) {
                energy.modifyEnergyStored(paid);
            }
            return false;
        }
        // Only after full payment does the state spend a use and start the 30-tick cooldown.
        slashState = slashState.released(gameTick);
        markDirty();
        return true;
    }

    @Override
    public void tick(ModuleContext context) {
        // Only server-side player holders advance the state here. They use the server level's game
        // time as the tick that ExecutionSlashState deduplicates on.
        if (context instanceof StackModuleContext stackContext
                && stackContext.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            advanceSlashState(player.serverLevel().getGameTime());
        }
    }

    private void advanceSlashState(long gameTick) {
        // Replacing the state and marking dirty only on change means ticks where tick returns the
        // same state leave the entity clean.
        var next = slashState.tick(gameTick);
        if (!next.equals(slashState)) {
            slashState = next;
            markDirty();
        }
    }

    @Override
    public void renderModule(codechicken.lib.gui.modular.elements.GuiElement<?> parent,
            GuiRender render,
            int x,
            int y,
            int width,
            int height,
            double mouseX,
            double mouseY,
            boolean slotSelected,
            float partialTicks) {
        super.renderModule(parent, render, x, y, width, height, mouseX, mouseY, slotSelected, partialTicks);
        // The label shows remaining uses out of three. When all three are ready and no cooldown
        // runs, only the label is drawn, with no bar.
        var label = slashState.uses() + "/3";
        if (slashState.uses() == ExecutionSlashState.MAX_USES && slashState.cooldownTicks() == 0) {
            drawExecutionBackgroundString(render, label, x + width / 2F,
                    y + height / 2F - 4, 0, 0x80010000, 1, false, true);
            return;
        }

        double progress;
        int remainingTicks;
        // Cooldown takes precedence. With 10 of 30 ticks left, progress is 1 - 10/30 ≈ 0.67 and
        // the text reads 0.5s.
        if (slashState.cooldownTicks() > 0) {
            remainingTicks = slashState.cooldownTicks();
            progress = 1 - remainingTicks / (double) ExecutionSlashState.COOLDOWN_TICKS;
        } else {
            // Otherwise the bar tracks recovery toward the next use. With recoveryTicks 50, 150
            // ticks remain, progress is 50/200 = 0.25 and the text reads 7.5s.
            remainingTicks = slashState.uses() == ExecutionSlashState.MAX_USES
                    ? 0
                    : ExecutionSlashState.RECOVERY_TICKS - slashState.recoveryTicks();
            progress = remainingTicks == 0 ? 1 : slashState.recoveryTicks()
                    / (double) ExecutionSlashState.RECOVERY_TICKS;
        }
        // Ticks are converted at 20 per second, and Locale.ROOT keeps the decimal point
        // independent of the default locale. When no time remains, there is no duration text.
        var recovery = remainingTicks == 0 ? null : String.format(Locale.ROOT, "%.1fs", remainingTicks / 20D);
        drawChargeProgressCompatible(render, x, y, width, height, progress, label, recovery);
    }

    /**
     * A nested holder class, so the reflective lookup runs once, the first time
     * DRAW_CHARGE_PROGRESS is read.
     */
    private static final class RenderCompatibility {
        private static final Method DRAW_CHARGE_PROGRESS = findDrawChargeProgress();

        private static Method findDrawChargeProgress() {
            // Only methods declared directly on ModuleEntity are searched. A match needs the name,
            // eight parameters in this exact order with String or Component in the two text slots,
            // and a successful trySetAccessible. A null result means no usable overload was found.
            for (Method method : ModuleEntity.class.getDeclaredMethods()) {
                var parameters = method.getParameterTypes();
                if (method.getName().equals("drawChargeProgress")
                        && parameters.length == 8
                        && parameters[0] == GuiRender.class
                        && parameters[1] == int.class
                        && parameters[2] == int.class
                        && parameters[3] == int.class
                        && parameters[4] == int.class
                        && parameters[5] == double.class
                        && isTextParameter(parameters[6])
                        && isTextParameter(parameters[7])
                        && method.trySetAccessible()) {
                    return method;
                }
            }
            return null;
        }

        private static boolean isTextParameter(Class<?> parameter) {
            return parameter == String.class || parameter == Component.class;
        }
    }

    /**
     * Uses ModuleEntity's drawChargeProgress when an overload taking String or Component text
     * exists, otherwise draws a simple progress bar with a label.
     */
    private void drawChargeProgressCompatible(GuiRender render,
            int x,
            int y,
            int width,
            int height,
            double progress,
            String label,
            String durationText) {
        Method drawChargeProgress = RenderCompatibility.DRAW_CHARGE_PROGRESS;
        if (drawChargeProgress != null) {
            var parameters = drawChargeProgress.getParameterTypes();
            try {
                drawChargeProgress.invoke(this, render, x, y, width, height, progress,
                        adaptText(parameters[6], label), adaptText(parameters[7], durationText));
                return;
            } catch (IllegalAccessException exception) {
                // Fall back to the plain progress bar below.
            } catch (java.lang.reflect.InvocationTargetException exception) {
                // If the invoked method throws an unchecked exception or an Error, it is rethrown
                // unwrapped. Checked causes are wrapped in IllegalStateException.
                var cause = exception.getCause();
                if (cause instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (cause instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException("Failed to render execution module progress", cause);
            }
        }

        // Fallback drawing: progress is clamped to 0..1 and a 2-pixel dark track spans the bottom
        // edge. A filled part covers the progress fraction of the width, and the label plus any
        // duration text is centred over the slot.
        double clampedProgress = Math.max(0, Math.min(1, progress));
        render.rect(x, y + height - 2, width, 2, 0xFF202020);
        render.rect(x, y + height - 2, width * clampedProgress, 2, 0xFFAA55FF);
        String text = durationText == null ? label : label + " " + durationText;
        drawExecutionBackgroundString(render, text, x + width / 2f,
                y + height / 2f - 4, 0, 0x80010000, 1, false, true);
    }

    /**
     * Wraps the text in a literal Component when the overload expects one. Null stays null, and
     * String parameters get the text unchanged.
     */
    private static Object adaptText(Class<?> parameterType, String text) {
        if (parameterType == Component.class) {
            return text == null ? null : Component.literal(text);
        }
        return text;
    }

    private static void drawExecutionBackgroundString(GuiRender render, String text, float x, float y,
            int textColor, int backgroundColor, int backgroundPadding, boolean small, boolean centered) {
        // The background box is padded around the measured text width and a fixed 7-pixel text
        // height. Centering shifts the start left by half the text width.
        int textWidth = render.font().width(text);
        float textX = centered ? x - textWidth / 2F : x;
        int size = 7;
        render.rect(textX - backgroundPadding, y - backgroundPadding,
                textWidth + backgroundPadding * 2, size + backgroundPadding * 2, backgroundColor);
        render.drawString(text, textX, y, textColor, small);
    }

    @Override
    public void saveEntityToStack(ItemStack stack, ModuleContext context) {
        // A copy of the toggle is stored, so the stack's component is a separate instance from
        // this entity's property.
        stack.set(ModContent.EXECUTION_ENABLED.get(), getOrCreateActiveSlashEnabled().copy());
        stack.set(ModContent.EXECUTION_SLASH_STATE.get(), slashState);
        stack.set(ModContent.EXECUTION_TARGET_RULES.get(), targetRules);
    }

    @Override
    public void loadEntityFromStack(ItemStack stack, ModuleContext context) {
        var enabled = stack.get(ModContent.EXECUTION_ENABLED.get());
        // A missing component leaves the toggle empty, so it is recreated as enabled on first use.
        // Missing state and rules fall back to EMPTY and DEFAULT.
        activeSlashEnabled = enabled == null ? Optional.empty() : Optional.of(enabled.copy());
        slashState = stack.getOrDefault(ModContent.EXECUTION_SLASH_STATE.get(), ExecutionSlashState.EMPTY);
        targetRules = stack.getOrDefault(ModContent.EXECUTION_TARGET_RULES.get(), ExecutionTargetRules.DEFAULT);
        attachListener();
    }

    /**
     * The cast is unchecked because the module field decodes as a general Module. slash_state and
     * target_rules are optional with defaults, and the decoded entity gets its listener
     * reattached.
     */
    @SuppressWarnings("unchecked")
    public static final Codec<ExecutionModuleEntity> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            DEModules.codec().fieldOf("module").forGetter(ModuleEntity::getModule),
            Codec.INT.fieldOf("gridx").forGetter(ModuleEntity::getGridX),
            Codec.INT.fieldOf("gridy").forGetter(ModuleEntity::getGridY),
            BooleanProperty.CODEC.optionalFieldOf("active_slash_enabled")
                    .forGetter(entity -> entity.activeSlashEnabled.map(BooleanProperty::copy)),
            ExecutionSlashState.CODEC.optionalFieldOf("slash_state", ExecutionSlashState.EMPTY)
                    .forGetter(entity -> entity.slashState),
            ExecutionTargetRules.CODEC.optionalFieldOf("target_rules", ExecutionTargetRules.DEFAULT)
                    .forGetter(entity -> entity.targetRules))
            .apply(inst, (module, gridX, gridY, enabled, slash, targetRules) -> {
                var entity = new ExecutionModuleEntity((Module<NoData>) module, gridX, gridY);
                entity.activeSlashEnabled = enabled;
                entity.slashState = slash;
                entity.targetRules = targetRules;
                entity.attachListener();
                return entity;
            }));

    /**
     * Network form of the same six values. Unlike CODEC, every field is always written, with the
     * toggle encoded as an optional.
     */
    @SuppressWarnings("unchecked")
    public static final StreamCodec<RegistryFriendlyByteBuf, ExecutionModuleEntity> STREAM_CODEC =
            StreamCodec.composite(
                    DEModules.streamCodec(),
                    ModuleEntity::getModule,
                    ByteBufCodecs.INT,
                    ModuleEntity::getGridX,
                    ByteBufCodecs.INT,
                    ModuleEntity::getGridY,
                    ByteBufCodecs.optional(BooleanProperty.STREAM_CODEC),
                    entity -> entity.activeSlashEnabled.map(BooleanProperty::copy),
                    ExecutionSlashState.STREAM_CODEC,
                    entity -> entity.slashState,
                    ExecutionTargetRules.STREAM_CODEC,
                    entity -> entity.targetRules,
                    (module, gridX, gridY, enabled, slash, targetRules) -> {
                        var entity = new ExecutionModuleEntity((Module<NoData>) module, gridX, gridY);
                        entity.activeSlashEnabled = enabled;
                        entity.slashState = slash;
                        entity.targetRules = targetRules;
                        entity.attachListener();
                        return entity;
                    });

    @Override
    public boolean equals(Object object) {
        // The toggle is left out of equality and the hash, so two entities that differ only in
        // active_slash_enabled compare equal.
        return object instanceof ExecutionModuleEntity other
                && super.equals(object)
                && slashState.equals(other.slashState)
                && targetRules.equals(other.targetRules);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(super.hashCode(), slashState, targetRules);
    }
}
