package com.ixtavio.dgmodules.logic;

import com.brandon3055.brandonscore.api.power.IOPStorage;

/** Energy payments that bypass the storage's transfer rate. */
public final class EnergySaverLogic {
    private EnergySaverLogic() {}

    /**
     * Takes amount from storage in a single change (less only when less is stored) and returns
     * what was taken. A caller that needs the full amount hands a short payment back.
     */
    public static long payExact(IOPStorage storage, long amount) {
        long before = storage.getOPStored();
        long take = Math.min(Math.max(amount, 0L), before);
        if (take > 0L) {
            storage.modifyEnergyStored(-take);
        }
        return before - storage.getOPStored();
    }
}
