// Stand-in for Draconic Evolution's ConfigurableItemMenu (dgmodules stubs): hosts are the player's modular stacks, by provider id.
package com.brandon3055.draconicevolution.inventory;

import com.brandon3055.draconicevolution.api.capability.*;
import com.brandon3055.draconicevolution.init.DEContent;
import com.brandon3055.draconicevolution.items.equipment.ModularItem;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import java.util.*;

public class ConfigurableItemMenu extends AbstractContainerMenu {
    private final Player player;
    /** How often broadcastChanges ran (changes reach the client through the stand-in's own item sync). */
    public int broadcasts;

    public ConfigurableItemMenu(int containerId, Player player) {
        super(null, containerId);
        this.player = player;
    }

    /** Makes the menu and sets it as the player's open container. */
    public static ConfigurableItemMenu open(Player player, int containerId) {
        ConfigurableItemMenu menu = new ConfigurableItemMenu(containerId, player);
        player.containerMenu = menu;
        return menu;
    }

    public Player getPlayer() { return player; }
    @Override public void broadcastChanges() { broadcasts++; }

    /** Every modular item stack in the player's inventory (main, armour, offhand). */
    public List<ItemStack> getHostStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) if (inventory.getItem(i).getItem() instanceof ModularItem) stacks.add(inventory.getItem(i));
        return stacks;
    }

    /** The host of the player's stack with this provider id, or null. */
    public ModuleHost findHost(UUID providerId, RegistryAccess registryAccess) {
        for (ItemStack stack : getHostStacks()) if (providerId.equals(stack.get(DEContent.PROVIDER_ID))) return DECapabilities.getHost(stack);
        return null;
    }
}
