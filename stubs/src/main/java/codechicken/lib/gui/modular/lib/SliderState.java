// Stand-in for CodeChickenLib's SliderState (dgmodules stubs): a position from 0 to 1.
package codechicken.lib.gui.modular.lib;

public interface SliderState {
    double getPos();
    void setPos(double pos);
    default double sliderRatio() { return 1; }

    static SliderState create() {
        return new SliderState() {
            private double pos;
            public double getPos() { return pos; }
            public void setPos(double value) { pos = Math.max(0, Math.min(1, value)); }
        };
    }
}
