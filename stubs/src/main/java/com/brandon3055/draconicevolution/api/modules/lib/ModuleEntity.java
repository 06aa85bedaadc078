// Stand-in for Draconic Evolution's ModuleEntity (dgmodules stubs): one installed module in a host's grid.
package com.brandon3055.draconicevolution.api.modules.lib;

import codechicken.lib.gui.modular.elements.GuiElement;
import codechicken.lib.gui.modular.lib.GuiRender;
import com.brandon3055.draconicevolution.api.config.ConfigProperty;
import com.brandon3055.draconicevolution.api.modules.Module;
import net.minecraft.world.item.ItemStack;

import java.util.*;

public class ModuleEntity<T> {
    protected Module<T> module;
    protected int gridX, gridY;

    public ModuleEntity(Module<T> module) { this(module, 0, 0); }

    public ModuleEntity(Module<T> module, int gridX, int gridY) {
        this.module = module;
        this.gridX = gridX;
        this.gridY = gridY;
    }

    public Module<T> getModule() { return module; }
    public int getGridX() { return gridX; }
    public int getGridY() { return gridY; }
    public void setPos(int gridX, int gridY) { this.gridX = gridX; this.gridY = gridY; }

    /** A fresh entity of the module's type at the same position; subclasses with state override it. */
    public ModuleEntity<?> copy() {
        ModuleEntity<T> copy = module.getType().createEntity(module);
        copy.setPos(gridX, gridY);
        return copy;
    }

    public void getEntityProperties(List<ConfigProperty> properties) {}

    /** The host saves on close anyway, so this only marks intent. */
    public void markDirty() {}

    public void tick(ModuleContext context) {}

    public void saveEntityToStack(ItemStack stack, ModuleContext context) {}

    public void loadEntityFromStack(ItemStack stack, ModuleContext context) {}

    /** Draws the module's slot background in a module grid. */
    public void renderModule(GuiElement<?> parent, GuiRender render, int x, int y, int width, int height,
            double mouseX, double mouseY, boolean slotSelected, float partialTicks) {
        render.rect(x, y, width, height, slotSelected ? 0x40FFFFFF : 0x40000000);
    }

    /** A progress bar along the slot's bottom edge, the label centred over the slot and the tooltip text under it. */
    public void drawChargeProgress(GuiRender render, int x, int y, int width, int height, double progress, String label, String toolTip) {
        double clamped = Math.max(0, Math.min(1, progress));
        render.rect(x, y + height - 2, width, 2, 0xFF202020);
        render.rect(x, y + height - 2, width * clamped, 2, clamped >= 1 ? 0xFF00FF00 : 0xFFFFAA00);
        if (label != null) render.drawString(label, x + (width - render.font().width(label)) / 2D, y + height / 2D - 4, 0xFFFFFF, true);
        if (toolTip != null) render.drawString(toolTip, x + (width - render.font().width(toolTip)) / 2D, y + height / 2D + 5, 0xC0C0C0, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleEntity<?> other && other.getClass() == getClass() && Objects.equals(other.module, module)
                && other.gridX == gridX && other.gridY == gridY;
    }

    @Override public int hashCode() { return Objects.hash(module, gridX, gridY); }
}
