// Stand-in for CodeChickenLib's Constraint (dgmodules stubs): a value computed on each read.
package codechicken.lib.gui.modular.lib.geometry;

import java.util.function.Supplier;

@FunctionalInterface
public interface Constraint {
    double get();

    static Constraint literal(double value) { return () -> value; }
    static Constraint match(GeoRef ref) { return ref::get; }
    static Constraint relative(GeoRef ref, double offset) { return () -> ref.get() + offset; }
    static Constraint relative(GeoRef ref, Supplier<Double> offset) { return () -> ref.get() + offset.get(); }
    static Constraint midPoint(GeoRef start, GeoRef end, double offset) { return () -> (start.get() + end.get()) / 2 + offset; }
    static Constraint midPoint(GeoRef start, GeoRef end, Supplier<Double> offset) { return () -> (start.get() + end.get()) / 2 + offset.get(); }
}
