// Stand-in host (dgmodules stubs): does FML's part of loading the mod: construct @Mod, register @EventBusSubscriber classes, post registration events.
package standin.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.*;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.*;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.*;

public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final String[] CLIENT_EVENTS = {"net.neoforged.neoforge.client.event.RegisterShadersEvent",
            "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterRenderers"};
    private static IEventBus modBus;
    private static final List<Object> mods = new ArrayList<>();

    private ModLoader() {}

    /** Loads every mod on the classpath once and returns the mod bus (the same bus on later calls). */
    public static synchronized IEventBus load() {
        if (modBus != null) return modBus;
        Bootstrap.bootStrap();
        loadLanguage();
        // One bus is shared by every mod here, whereas FML gives each mod container its own mod
        // bus.
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<String> modClasses = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        for (Path root : modRoots()) scan(root, modClasses, subscribers);
        for (String name : modClasses) mods.add(construct(load(name)));
        for (String name : subscribers) {
            Class<?> type = load(name);
            // Only bus() is read; the dist filter and modid of @EventBusSubscriber are ignored, so
            // client-only subscribers are registered too, whereas FML skips subscribers whose
            // listed dists exclude the running one.
            EventBusSubscriber.Bus bus = type.getAnnotation(EventBusSubscriber.class).bus();
            (bus == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        // Only registry, attribute, payload and the two client registration events are posted; the
        // setup events that FML also fires, such as FMLCommonSetupEvent, never are.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) modBus.post(new RegisterEvent(registry.key(), registry));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (String name : CLIENT_EVENTS) {
            try {
                modBus.post((Event) Class.forName(name, true, ClasspathResources.loader()).getConstructor().newInstance());
            } catch (ClassNotFoundException absent) {
                // no client stand-ins on this classpath
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot post " + name, e);
            }
        }
        return modBus;
    }

    /** The constructed @Mod instances, in load order. */
    public static List<Object> mods() { return Collections.unmodifiableList(mods); }

    /** Fills Language from every assets/<namespace>/lang/en_us.json on the classpath. */
    public static void loadLanguage() {
        Map<String, String> entries = new HashMap<>();
        ClasspathResources.listFiles("assets").forEach((path, urls) -> {
            if (!path.matches("[^/]+/lang/en_us\\.json")) return;
            for (URL url : urls) {
                try (InputStream in = url.openStream()) {
                    JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    json.getAsJsonObject().entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        Language.inject(new Language(entries));
    }

    private static List<Path> modRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClasspathResources.loader().getResources("META-INF/neoforge.mods.toml"))) {
                String text = url.toString();
                if (text.startsWith("jar:")) roots.add(Paths.get(new URL(text.substring(4, text.indexOf("!/"))).toURI()));
                else roots.add(Paths.get(url.toURI()).getParent().getParent());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot find mods on the classpath", e);
        }
        return roots;
    }

    private static void scan(Path root, List<String> modClasses, List<String> subscribers) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path p : walk.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                        read(Files.readAllBytes(p), modClasses, subscribers);
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                read(in.readAllBytes(), modClasses, subscribers);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads only the class annotations (no class loading, so mixin classes are never touched). */
    private static void read(byte[] bytes, List<String> modClasses, List<String> subscribers) {
        ClassReader reader = new ClassReader(bytes);
        String name = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD)) modClasses.add(name);
                if (descriptor.equals(SUBSCRIBER)) subscribers.add(name);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, ClasspathResources.loader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the @Mod constructor, giving each parameter of type IEventBus or Dist its value. */
    private static Object construct(Class<?> type) {
        Constructor<?> ctor = type.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> param = ctor.getParameterTypes()[i];
            if (param != IEventBus.class && param != Dist.class) throw new IllegalStateException("Unsupported @Mod constructor parameter " + param + " in " + type);
            // Dist is always CLIENT here, and a ModContainer parameter, which FML accepts, is
            // rejected by the check above.
            args[i] = param == Dist.class ? Dist.CLIENT : modBus;
        }
        try {
            return ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + type.getAnnotation(Mod.class).value(), e);
        }
    }
}
