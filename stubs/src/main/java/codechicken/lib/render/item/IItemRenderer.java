// Stand-in for CodeChickenLib's IItemRenderer (dgmodules stubs): a baked model that draws itself.
package codechicken.lib.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.*;

public interface IItemRenderer extends BakedModel {
    void renderItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay);
}
