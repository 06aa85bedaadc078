// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (dgmodules stubs): an open screen with its size.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public Minecraft minecraft;
    public int width, height;
    public Font font;
    public final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.font = minecraft.font;
        renderables.clear();
        init();
    }

    protected void init() { }

    public <T extends Renderable> T addRenderableWidget(T widget) {
        // Kept for drawing only, not as a child that gets input, unlike Minecraft.
        renderables.add(widget);
        return widget;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only widgets are drawn; Minecraft also draws the background first.
        for (Renderable r : renderables) r.render(graphics, mouseX, mouseY, partialTick);
    }

    public boolean shouldCloseOnEsc() { return true; }
    public void tick() { }
    public void removed() { }
    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }
}
