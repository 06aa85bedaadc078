// Stand-in host (dgmodules stubs): a ResourceManager over the classpath's assets/ or data/ folders (every jar and directory).
package standin.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class ClasspathResources implements ResourceManager {
    private final String root;

    public ClasspathResources(PackType type) { this.root = type.getDirectory(); }

    static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClasspathResources.class.getClassLoader();
    }

    /** Every file under the top folder (e.g. "assets"): path below it -> URL of each copy, in classpath order. */
    public static Map<String, List<URL>> listFiles(String folder) {
        Map<String, List<URL>> files = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader().getResources(folder + "/");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path base = Paths.get(url.toURI());
                    try (Stream<Path> walk = Files.walk(base)) {
                        for (Path p : walk.filter(Files::isRegularFile).toList()) {
                            files.computeIfAbsent(base.relativize(p).toString().replace('\\', '/'), k -> new ArrayList<>()).add(p.toUri().toURL());
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    try (JarFile jar = new JarFile(Paths.get(connection.getJarFileURL().toURI()).toFile())) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (!entry.isDirectory() && entry.getName().startsWith(folder + "/")) {
                                files.computeIfAbsent(entry.getName().substring(folder.length() + 1), k -> new ArrayList<>())
                                        .add(URI.create("jar:" + connection.getJarFileURL() + "!/" + entry.getName()).toURL());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list classpath folder " + folder, e);
        }
        return files;
    }

    private static Resource resource(URL url) { return new Resource(url); }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (String path : listFiles(root).keySet()) if (path.indexOf('/') > 0) namespaces.add(path.substring(0, path.indexOf('/')));
        return namespaces;
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        try {
            // The stack follows classpath order, not pack priority order as in Minecraft's own
            // resource manager.
            Enumeration<URL> urls = loader().getResources(root + "/" + location.getNamespace() + "/" + location.getPath());
            while (urls.hasMoreElements()) stack.add(resource(urls.nextElement()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return stack;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) { return getResourceStack(location).stream().findFirst(); }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        listFiles(root).forEach((file, urls) -> {
            int slash = file.indexOf('/');
            if (slash <= 0 || !file.startsWith(path + "/", slash + 1)) return;
            ResourceLocation id = ResourceLocation.tryParse(file.substring(0, slash) + ":" + file.substring(slash + 1));
            // Only the first classpath copy is kept for each id, as in getResource here, rather
            // than the top-priority copy Minecraft would pick.
            if (id != null && filter.test(id)) found.put(id, resource(urls.get(0)));
        });
        return found;
    }
}
