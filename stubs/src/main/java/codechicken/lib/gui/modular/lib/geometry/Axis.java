// Stand-in for CodeChickenLib's Axis (dgmodules stubs).
package codechicken.lib.gui.modular.lib.geometry;

public enum Axis { X, Y }
