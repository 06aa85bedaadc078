/*
 * Replaces PropertyElement.buildElement for the property named dgmodules_execution_targets.
 * ExecutionTargetConfig.buildRow constructs the row from the element, its property data and its
 * index. The GuiText it returns is stored as the element's label before the default build is
 * cancelled. Every other property builds normally.
 */
package com.ixtavio.dgmodules.mixin.client;

import codechicken.lib.gui.modular.elements.GuiText;

import com.brandon3055.draconicevolution.client.gui.modular.itemconfig.PropertyData;
import com.brandon3055.draconicevolution.client.gui.modular.itemconfig.PropertyElement;
import com.ixtavio.dgmodules.client.ExecutionTargetConfig;

import java.util.function.Supplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces the row built for the Execution target property with a custom one. */
@Mixin(value = PropertyElement.class, remap = false)
public abstract class MixinExecutionTargetProperty {

    @Shadow protected PropertyData data;
    @Shadow private GuiText label;
    @Shadow private int index;
    @Shadow private Supplier<Boolean> suppressToolTip;
    @Shadow private Supplier<Integer> opacitySupplier;

    @Inject(method = "buildElement", at = @At("HEAD"), cancellable = true)
    private void dgmodules$buildTargetRow(CallbackInfo callback) {
        if (!"dgmodules_execution_targets".equals(data.getPropertyName())) {
            return;
        }
        // The lambdas read the shadowed supplier fields each time they are called, so buildRow
        // sees whatever supplier the element holds at that moment rather than one captured now.
        label = ExecutionTargetConfig.buildRow(
                (PropertyElement) (Object) this,
                data,
                index,
                () -> suppressToolTip.get(),
                () -> opacitySupplier.get()
        );
        callback.cancel();
    }
}
