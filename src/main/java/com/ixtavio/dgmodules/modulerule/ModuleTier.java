package com.ixtavio.dgmodules.modulerule;

/** How many of the mod's modules a world allows; a later constant allows everything an earlier one does. */
public enum ModuleTier {
    LIGHTWEIGHT,
    BALANCED,
    ORIGINAL
}
