/*
 * A chaotic-tier modular sword renderer. It stretches the z coordinate of every vertex in the
 * material, gem, trace and blade parts through ExecutionSwordPose.extendBladeZ before the parent
 * renderer builds them. It also exposes the chaotic base colour as packed RGB for a trail, with an
 * optional blend towards white.
 */
package com.ixtavio.dgmodules.client.render;

import codechicken.lib.render.CCModel;
import codechicken.lib.vec.Vertex5;

import com.brandon3055.brandonscore.api.TechLevel;
import com.brandon3055.draconicevolution.client.render.item.RenderModularSword;
import com.brandon3055.draconicevolution.client.render.item.ToolRenderBase;

final class ExecutionBladeModel extends RenderModularSword {

    ExecutionBladeModel() { super(TechLevel.CHAOTIC); }

    static int trailColor() {
        float[] colour = baseColours[TechLevel.CHAOTIC.index];
        // Scales each 0..1 channel to 0..255 and packs the channels as 0xRRGGBB. For example, {1,
        // 0.5, 0} gives 255<<16 | 128<<8 | 0, which is 0xFF8000.
        return Math.round(colour[0] * 255) << 16| Math.round(colour[1] * 255) << 8 | Math.round(colour[2] * 255);
    }

    // Blends the chaotic base colour towards white by the given fraction.
    static int trailColor(float whiteMix) {
        int rgb = trailColor();
        int r = rgb >> 16 & 255;
        int g = rgb >> 8 & 255;
        int b = rgb & 255;
        // A whiteMix of 0 keeps the channel and 1 gives 255. For example, r=100 with a mix of 0.5
        // gives round(100 + 155*0.5) = 178.
        r = Math.round(r + (255 - r) * whiteMix);
        g = Math.round(g + (255 - g) * whiteMix);
        b = Math.round(b + (255 - b) * whiteMix);
        return r << 16 | g << 8 | b;
    }

    @Override
    protected ToolRenderBase.ToolPart materialPart(CCModel model) { return super.materialPart(extend(model)); }

    @Override
    protected ToolRenderBase.ToolPart gemPart(CCModel model) { return super.gemPart(extend(model)); }

    @Override
    protected ToolRenderBase.ToolPart tracePart(CCModel model) { return super.tracePart(extend(model)); }

    @Override
    protected ToolRenderBase.ToolPart bladePart(CCModel model) { return super.bladePart(extend(model)); }

    private static CCModel extend(CCModel model) {
        // Changes the passed model's vertices in place. Normals are recomputed afterwards because
        // stretching along z changes the slope of the faces.
        for (Vertex5 vert : model.verts)
            vert.vec.z = ExecutionSwordPose.extendBladeZ(vert.vec.z);
        return model.computeNormals();
    }
}
