// Stand-in for CodeChickenLib's Align (dgmodules stubs).
package codechicken.lib.gui.modular.lib.geometry;

public enum Align { LEFT, CENTER, RIGHT }
