// Stand-in for CodeChickenLib's GeoParam (dgmodules stubs).
package codechicken.lib.gui.modular.lib.geometry;

public enum GeoParam { LEFT, RIGHT, TOP, BOTTOM, WIDTH, HEIGHT }
