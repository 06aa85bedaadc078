/*
 * Shows one button per ModuleTier, in enum order, stacked down from the middle of the screen.
 * Pressing one sends that tier to the server as a ModuleRule and closes the screen. Escape does
 * not close it, and closeIfOpen closes it only when it is the current screen.
 */
package com.ixtavio.dgmodules.client;

import com.ixtavio.dgmodules.modulerule.ModuleRule;
import com.ixtavio.dgmodules.modulerule.ModuleTier;
import com.ixtavio.dgmodules.network.C2SModuleRuleChoice;
import com.ixtavio.dgmodules.network.NetworkHandler;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Asks for the world's module rule: one button per tier; the choice is sent to the server. */
public class ModuleRulePromptScreen extends Screen {
    /**
     * The title, the hint and each tier's lower-case name are added to this prefix to make
     * translation keys.
     */
    private static final String KEY = "screen.dgmodules.module_rule.";

    public ModuleRulePromptScreen() {
        super(Component.translatable(KEY + "title"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new ModuleRulePromptScreen());
    }

    public static void closeIfOpen() {
        Minecraft minecraft = Minecraft.getInstance();
        // Only this screen is closed; any other screen stays open.
        if (minecraft.screen instanceof ModuleRulePromptScreen) {
            minecraft.setScreen(null);
        }
    }

    @Override
    protected void init() {
        ModuleTier[] tiers = ModuleTier.values();
        for (int i = 0; i < tiers.length; i++) {
            ModuleTier tier = tiers[i];
            // Button i is centred, 200 by 20, at height/2 - 30 + 24i; for example, the third
            // tier's button starts at height/2 + 18.
            addRenderableWidget(Button.builder(Component.translatable(KEY + tier.name().toLowerCase(Locale.ROOT)), button -> choose(tier))
                    .bounds(width / 2 - 100, height / 2 - 30 + i * 24, 200, 20).build());
        }
    }

    private void choose(ModuleTier tier) {
        // The choice is sent before the screen closes; nothing waits for the server's answer.
        NetworkHandler.sendToServer(new C2SModuleRuleChoice(new ModuleRule(tier)));
        onClose();
    }

    /** The world needs a rule, so Escape does not dismiss the prompt. */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The title sits 64 above the middle and the hint 48 above, both over the first button at
        // 30 above.
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 64, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.translatable(KEY + "hint"), width / 2, height / 2 - 48, 0xA0A0A0);
    }
}
