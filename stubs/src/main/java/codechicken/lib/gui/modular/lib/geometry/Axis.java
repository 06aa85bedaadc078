// Stand-in for CodeChickenLib's codechicken.lib.gui.modular.lib.geometry.Axis (dgmodules stubs).
package codechicken.lib.gui.modular.lib.geometry;

public enum Axis { X, Y }
