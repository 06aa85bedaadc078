// Stand-in for CodeChickenLib's GeoRef (dgmodules stubs): a live reference to one edge/size.
package codechicken.lib.gui.modular.lib.geometry;

public record GeoRef(GuiParent<?> parent, GeoParam param) {
    public double get() { return parent.getValue(param); }
}
