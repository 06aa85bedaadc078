// Stand-in for CodeChickenLib's codechicken.lib.gui.modular.lib.geometry.GeoParam (dgmodules stubs).
package codechicken.lib.gui.modular.lib.geometry;

public enum GeoParam { LEFT, RIGHT, TOP, BOTTOM, WIDTH, HEIGHT }
