// Stand-in for Minecraft's ResourceManager (dgmodules stubs); standin.host.ClasspathResources implements it.
package net.minecraft.server.packs.resources;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

/**
 * Lacks vanilla's listResourceStacks and listPacks.
 */
public interface ResourceManager extends ResourceProvider {
    Set<String> getNamespaces();

    List<Resource> getResourceStack(ResourceLocation location);

    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
