/*
 * Builds the target-rules row in DE's item config screen and opens the rules dialog from it.
 * buildRow draws the row background, a label and a button, lays each out against the row with
 * place, and returns the label. The button keeps only the provider id. When pressed, open looks up
 * the module host again through the open menu and reads the Execution module's current rules, so
 * the dialog gets the rules as they stand at the moment of the press.
 */
package com.ixtavio.dgmodules.client;

import codechicken.lib.gui.modular.elements.GuiButton;
import codechicken.lib.gui.modular.elements.GuiElement;
import codechicken.lib.gui.modular.elements.GuiRectangle;
import codechicken.lib.gui.modular.elements.GuiText;
import codechicken.lib.gui.modular.lib.Constraints;
import codechicken.lib.gui.modular.lib.geometry.Constraint;
import codechicken.lib.gui.modular.lib.geometry.GeoParam;

import com.brandon3055.draconicevolution.api.capability.ModuleHost;
import com.brandon3055.draconicevolution.client.gui.modular.itemconfig.ConfigurableItemGui;
import com.brandon3055.draconicevolution.client.gui.modular.itemconfig.PropertyData;
import com.brandon3055.draconicevolution.client.gui.modular.itemconfig.PropertyElement;
import com.brandon3055.draconicevolution.inventory.ConfigurableItemMenu;
import com.ixtavio.dgmodules.modules.ExecutionModuleEntity;
import com.ixtavio.dgmodules.modules.ExecutionModuleType;
import com.ixtavio.dgmodules.modules.ExecutionTargetRules;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The config row of the target rules: DE's label over a button that opens the dialog. */
public final class ExecutionTargetConfig {
    private ExecutionTargetConfig() {
    }

    public static GuiText buildRow(PropertyElement element, PropertyData data, int index,
            Supplier<Boolean> suppressToolTip, Supplier<Integer> opacity) {
        // Same striped background as DE's own rows.
        Constraints.bind(new GuiRectangle(element).fill(() -> (index % 2 == 0 ? 0x101010 : 0x202020) | opacity.get()), element);
        GuiText label = new GuiText(element, data.displayName).setTextColour(0xffaa00).setShadow(false);
        // The tooltip is empty while the screen suppresses tooltips or the property has none.
        label.setTooltip(() -> suppressToolTip.get() || data.toolTip == null ? List.of() : List.of(data.toolTip));
        // The label spans the row less 10 on each side, starts at the row top and is 10 high.
        place(label, element, 10, 0, 10);
        // Only the id is captured, so the button does not hold on to a host from build time.
        UUID providerId = data.providerID;
        GuiButton open = ConfigurableItemGui.TOOLKIT.createButton(element,
                () -> Component.translatable("gui.dgmodules.execution_targets.open")).onPress(() -> open(element, providerId));
        // The button is 1 in from each side, 10 below the row top and 11 high, so it sits just
        // below the label.
        place(open, element, 1, 10, 11);
        return label;
    }

    /** Opens the dialog on the rules the host's execution module holds now; nothing without one. */
    private static void open(PropertyElement element, UUID providerId) {
        Minecraft mc = element.mc();
        // If the player has no ConfigurableItemMenu open, the press does nothing.
        if (mc.player == null || !(mc.player.containerMenu instanceof ConfigurableItemMenu menu)) {
            return;
        }
        ExecutionTargetRules rules;
        // The host is closed after its rules are read. If findHost returns null, rules stays null.
        try (ModuleHost host = menu.findHost(providerId, mc.player.registryAccess())) {
            // Only the first Execution module entity is used.
            rules = host == null ? null : host.getEntitiesByType(ExecutionModuleType.INSTANCE)
                    .filter(ExecutionModuleEntity.class::isInstance)
                    .map(ExecutionModuleEntity.class::cast)
                    .findFirst()
                    .map(ExecutionModuleEntity::getTargetRules)
                    .orElse(null);
        }
        // If the host has no Execution module, no dialog opens.
        if (rules != null) {
            // The dialog is built on the GUI root with the menu and provider id; the new object is
            // not kept.
            new ExecutionTargetDialog(element.getModularGui().getRoot(), menu, providerId, rules);
        }
    }

    private static void place(GuiElement<?> child, PropertyElement row, double inset, double top, double height) {
        // Left and right are both moved inward by inset, which is why right uses -inset. Top is
        // offset from the row top and height is fixed.
        child.constrain(GeoParam.LEFT, Constraint.relative(row.get(GeoParam.LEFT), inset));
        child.constrain(GeoParam.RIGHT, Constraint.relative(row.get(GeoParam.RIGHT), -inset));
        child.constrain(GeoParam.TOP, Constraint.relative(row.get(GeoParam.TOP), top));
        child.setHeight(height);
    }
}
