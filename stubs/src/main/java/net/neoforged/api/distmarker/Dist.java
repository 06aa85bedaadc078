// Stand-in for NeoForge's Dist (dgmodules stubs).
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
