// Stand-in for BrandonsCore's TechLevel (dgmodules stubs).
package com.brandon3055.brandonscore.api;

public enum TechLevel {
    DRACONIUM, WYVERN, DRACONIC, CHAOTIC;

    public final int index = ordinal();
}
