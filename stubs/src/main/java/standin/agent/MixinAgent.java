// Test/example harness (dgmodules stubs): a Java agent that applies the mod's mixins, as the loader would.
package standin.agent;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/** premain argument: the mixin config resource, e.g. {@code dgmodules.mixins.json}. */
public final class MixinAgent implements ClassFileTransformer {
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/asm/", "com/llamalad7/mixinextras/", "com/google/gson/", "com/google/common/", "org/junit/",
            "junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/", "io/netty/", "org/joml/", "org/slf4j/",
            "org/jetbrains/", "standin/agent/"};
    private static Method defineClass;
    /** Names of the classes the mixins were applied to, in load order. */
    public static final Set<String> MIXED = ConcurrentHashMap.newKeySet();
    private final Set<String> generated = ConcurrentHashMap.newKeySet();

    public static void premain(String config, Instrumentation inst) throws Exception {
        // Generated classes have no file: they are defined straight into the loader of the class that uses them.
        inst.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
        defineClass.setAccessible(true);
        System.setProperty("mixin.service", AgentService.class.getName());
        MixinBootstrap.init();
        Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinExtrasBootstrap.init();
        inst.addTransformer(new MixinAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || name == null || redefined != null) return null;
        for (String prefix : SKIP) if (name.startsWith(prefix)) return null;
        try {
            String dotted = name.replace('/', '.');
            byte[] out = AgentService.transformer.transformClassBytes(dotted, dotted, bytes);
            if (out == bytes || out == null) return null;
            MIXED.add(dotted);
            defineGenerated(loader, out);
            return out;
        } catch (Throwable t) {
            fail("mixin transform of " + name + " failed", t);
            return null;
        }
    }

    /** Defines the classes Mixin made up (mixin inner classes, @ModifyArgs args) that the transformed class names. */
    private void defineGenerated(ClassLoader loader, byte[] bytes) throws Exception {
        ClassReader reader = new ClassReader(bytes);
        char[] buf = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int at = reader.getItem(i);
            if (at == 0 || reader.readByte(at - 1) != 7) continue; // 7: CONSTANT_Class
            String ref = reader.readUTF8(at, buf);
            if (ref.startsWith("[") || loader.getResource(ref + ".class") != null || !generated.add(ref)) continue;
            String dotted = ref.replace('/', '.');
            byte[] made = AgentService.transformer.transformClassBytes(dotted, dotted, null);
            if (made == null) continue;
            defineClass.invoke(loader, dotted, made, 0, made.length);
            defineGenerated(loader, made);
        }
    }

    /** A mixin that does not apply must stop the run: the JVM would otherwise load the class unmixed. */
    static void fail(String what, Throwable t) {
        PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
        err.println("[MixinAgent] FATAL: " + what);
        t.printStackTrace(err);
        err.flush();
        Runtime.getRuntime().halt(1);
    }
}
