// Stand-in for CodeChickenLib's GuiDialog (dgmodules stubs).
package codechicken.lib.gui.modular.elements;

import codechicken.lib.gui.modular.lib.geometry.GuiParent;

public class GuiDialog extends GuiElement<GuiDialog> {
    public GuiDialog(GuiParent<?> parent) { super(parent); }

    /** Removes the dialog from its parent. */
    public void close() { getParent().removeChild(this); }

    public boolean isOpen() { return getParent().getChildren().contains(this); }
}
