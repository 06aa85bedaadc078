// Stand-in for Minecraft's RandomSource (dgmodules stubs): java.util.Random behind the vanilla interface.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Seeds from System.nanoTime; vanilla create() draws a seed from its unique-seed generator.
     */
    static RandomSource create() { return create(System.nanoTime()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return random.nextInt(bound); }
            public float nextFloat() { return random.nextFloat(); }
            public double nextDouble() { return random.nextDouble(); }
        };
    }

    int nextInt(int bound);
    float nextFloat();
    double nextDouble();

    default double triangle(double center, double spread) { return center + spread * (nextDouble() - nextDouble()); }
}
