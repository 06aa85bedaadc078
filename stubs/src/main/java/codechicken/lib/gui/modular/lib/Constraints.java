// Stand-in for CodeChickenLib's Constraints (dgmodules stubs).
package codechicken.lib.gui.modular.lib;

import codechicken.lib.gui.modular.elements.GuiElement;
import codechicken.lib.gui.modular.lib.geometry.GeoParam;

import static codechicken.lib.gui.modular.lib.geometry.Constraint.relative;

public final class Constraints {
    private Constraints() {}

    public static void bind(GuiElement<?> element, GuiElement<?> reference) { bind(element, reference, 0); }

    public static void bind(GuiElement<?> element, GuiElement<?> reference, double border) {
        element.constrain(GeoParam.LEFT, relative(reference.get(GeoParam.LEFT), border));
        element.constrain(GeoParam.RIGHT, relative(reference.get(GeoParam.RIGHT), -border));
        element.constrain(GeoParam.TOP, relative(reference.get(GeoParam.TOP), border));
        element.constrain(GeoParam.BOTTOM, relative(reference.get(GeoParam.BOTTOM), -border));
    }
}
