// Stand-in for BrandonsCore's OPStorage (dgmodules stubs): an energy buffer; every write goes through setStored.
package com.brandon3055.brandonscore.api.power;

public class OPStorage implements IOPStorage {
    protected long capacity, energy;

    public OPStorage(long capacity) { this.capacity = capacity; }

    @Override public long getOPStored() { return energy; }
    @Override public long getMaxOPStored() { return capacity; }
    protected void setStored(long energy) { this.energy = energy; }

    @Override
    public long receiveOP(long maxReceive, boolean simulate) {
        // The transfer is bounded only by free space and by the stored amount in extractOP;
        // BrandonsCore's OPStorage also caps each receive and extract call by its configured
        // transfer rates.
        long received = Math.max(0, Math.min(getMaxOPStored() - getOPStored(), maxReceive));
        if (!simulate && received > 0) setStored(getOPStored() + received);
        return received;
    }

    @Override
    public long extractOP(long maxExtract, boolean simulate) {
        long extracted = Math.max(0, Math.min(getOPStored(), maxExtract));
        if (!simulate && extracted > 0) setStored(getOPStored() - extracted);
        return extracted;
    }

    @Override
    public long modifyEnergyStored(long amount) {
        long before = getOPStored();
        long after = amount > 0 ? before + Math.min(amount, getMaxOPStored() - before) : Math.max(0, before + amount);
        if (after != before) setStored(after);
        return after - before;
    }

    public OPStorage setEnergy(long energy) { setStored(Math.max(0, Math.min(getMaxOPStored(), energy))); return this; }
}
