// Stand-in for Minecraft's Inventory (dgmodules stubs): 36 items, 4 armour, 1 offhand, a selected slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = slots(36);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    /**
     * Fixed-size lists that, unlike vanilla's NonNullList, accept a null stack.
     */
    private static List<ItemStack> slots(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }
    public int getContainerSize() { return 41; }

    public ItemStack getItem(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    /** As vanilla: every stack of every compartment, "selected" compared with the index inside its compartment. */
    public void tick() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i);
            }
        }
    }
}
