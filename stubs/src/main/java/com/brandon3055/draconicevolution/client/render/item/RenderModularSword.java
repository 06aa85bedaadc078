// Stand-in for Draconic Evolution's RenderModularSword (dgmodules stubs): a sword along -z made of four box parts.
package com.brandon3055.draconicevolution.client.render.item;

import codechicken.lib.render.CCModel;
import com.brandon3055.brandonscore.api.TechLevel;

import java.util.List;

public class RenderModularSword extends ToolRenderBase {
    /** Base colour (r, g, b from 0 to 1) per TechLevel.index. */
    public static float[][] baseColours = {{0.35F, 0.45F, 0.9F}, {0.55F, 0.2F, 0.8F}, {1F, 0.55F, 0.1F}, {0.75F, 0.05F, 0.05F}};

    public RenderModularSword(TechLevel techLevel) { super(techLevel); }

    protected ToolPart materialPart(CCModel model) { return new ToolPart(model, new float[] {0.2F, 0.2F, 0.22F}); }
    protected ToolPart gemPart(CCModel model) { return new ToolPart(model, baseColours[techLevel.index]); }
    protected ToolPart tracePart(CCModel model) { return new ToolPart(model, baseColours[techLevel.index]); }
    protected ToolPart bladePart(CCModel model) { return new ToolPart(model, new float[] {0.85F, 0.85F, 0.9F}); }

    @Override
    protected List<ToolPart> buildParts() {
        return List.of(materialPart(CCModel.box(-0.03, -0.03, -0.07, 0.03, 0.03, 0.462)),
                gemPart(CCModel.box(-0.04, -0.04, -0.1, 0.04, 0.04, -0.04)),
                tracePart(CCModel.box(-0.05, -0.23, -0.09, 0.05, 0.23, -0.05)),
                bladePart(CCModel.box(-0.02, -0.06, -1.13, 0.02, 0.06, -0.07)));
    }
}
