// Stand-in for Minecraft's com.mojang.blaze3d.vertex.ByteBufferBuilder (dgmodules stubs): holds the capacity only.
package com.mojang.blaze3d.vertex;

public record ByteBufferBuilder(int capacity) { }
