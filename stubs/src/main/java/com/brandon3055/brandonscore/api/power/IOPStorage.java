// Stand-in for BrandonsCore's IOPStorage (dgmodules stubs).
package com.brandon3055.brandonscore.api.power;

public interface IOPStorage {
    long getOPStored();
    long getMaxOPStored();
    long receiveOP(long maxReceive, boolean simulate);
    long extractOP(long maxExtract, boolean simulate);
    /** Adds (or with a negative amount removes) energy, clamped to 0..max; returns the change made. */
    long modifyEnergyStored(long amount);
}
