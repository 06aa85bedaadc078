// Stand-in for Draconic Evolution's ModuleCategory (dgmodules stubs).
package com.brandon3055.draconicevolution.api.modules;

public enum ModuleCategory { ALL, ENERGY, ARMOR, ARMOR_CHEST, CHESTPIECE, MELEE_WEAPON, RANGED_WEAPON, MINING_TOOL }
