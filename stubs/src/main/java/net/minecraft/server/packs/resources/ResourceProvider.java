// Stand-in for Minecraft's ResourceProvider (dgmodules stubs).
package net.minecraft.server.packs.resources;

import java.io.*;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);

    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }

    default InputStream open(ResourceLocation location) throws IOException { return getResourceOrThrow(location).open(); }

    default BufferedReader openAsReader(ResourceLocation location) throws IOException { return getResourceOrThrow(location).openAsReader(); }
}
