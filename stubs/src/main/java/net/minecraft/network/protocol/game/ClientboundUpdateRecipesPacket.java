// Stand-in for Minecraft's ClientboundUpdateRecipesPacket (dgmodules stubs): 1.21.1 form.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Carries only the recipe list; vanilla's packet also has a stream codec and handle().
 */
public class ClientboundUpdateRecipesPacket implements Packet<ClientGamePacketListener> {
    private final List<RecipeHolder<?>> recipes;

    public ClientboundUpdateRecipesPacket(Collection<RecipeHolder<?>> recipes) { this.recipes = List.copyOf(recipes); }

    public List<RecipeHolder<?>> getRecipes() { return recipes; }
}
