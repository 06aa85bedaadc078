// Stand-in for CodeChickenLib's GuiParent (dgmodules stubs).
package codechicken.lib.gui.modular.lib.geometry;

import codechicken.lib.gui.modular.ModularGui;
import codechicken.lib.gui.modular.elements.GuiElement;
import net.minecraft.client.Minecraft;

import java.util.List;

public interface GuiParent<T extends GuiParent<T>> {
    double xMin();
    double xMax();
    double yMin();
    double yMax();
    List<GuiElement<?>> getChildren();
    void addChild(GuiElement<?> child);
    void removeChild(GuiElement<?> child);
    ModularGui getModularGui();

    default double xSize() { return xMax() - xMin(); }
    default double ySize() { return yMax() - yMin(); }
    default GeoRef get(GeoParam param) { return new GeoRef(this, param); }
    default double getValue(GeoParam param) {
        return switch (param) {
            case LEFT -> xMin(); case RIGHT -> xMax(); case TOP -> yMin(); case BOTTOM -> yMax();
            case WIDTH -> xSize(); case HEIGHT -> ySize();
        };
    }
    default int scaledScreenWidth() { return getModularGui().scaledScreenWidth(); }
    default int scaledScreenHeight() { return getModularGui().scaledScreenHeight(); }
    default Minecraft mc() { return Minecraft.getInstance(); }
}
