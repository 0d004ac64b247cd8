// Stand-in host: the mod loader (Forge's FML is not served here).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Loads the mods on the class path once per JVM: reads every META-INF/mods.toml, finds the @Mod classes in the
 * mods' own class-path entries, constructs them, registers their @Mod.EventBusSubscriber classes, then fires
 * registration and EntityAttributeCreationEvent; with a client, FMLClientSetupEvent.
 */
public final class Mods {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    private static Path gameDir = Path.of("").toAbsolutePath();
    private static Set<String> modIds;
    private static boolean loaded;
    private static boolean client;
    private static FMLJavaModLoadingContext constructing;
    private static final Map<String, EventBus> modBuses = new LinkedHashMap<>();
    private static final Map<String, Object> instances = new LinkedHashMap<>();
    private static final Map<EntityType<?>, AttributeSupplier> attributes = new HashMap<>();
    private static final List<Class<?>> clientOnly = new ArrayList<>();

    private Mods() {
    }

    /**
     * Points FMLPaths at this game dir; the first call loads the mods. The client side (Dist.CLIENT-only
     * subscribers, FMLClientSetupEvent) is set up by the first call that asks for a client.
     */
    public static synchronized void load(Path dir, boolean withClient) {
        gameDir = dir.toAbsolutePath();
        if (!loaded) {
            loaded = true;
            loadCommon();
        }
        if (withClient && !client) {
            client = true;
            clientOnly.forEach(Mods::subscribe);
            // Each mod bus receives the setup event in turn, on the calling thread. Forge
            // dispatches FMLClientSetupEvent to the mods in parallel on worker threads.
            FMLClientSetupEvent setupEvent = new FMLClientSetupEvent();
            modBuses.values().forEach(bus -> bus.post(setupEvent));
        }
    }

    private static void loadCommon() {
        List<Class<?>> classes = scanModClasses();
        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                modClasses.put(mod.value(), type);
            }
        }
        for (Map.Entry<String, Class<?>> entry : modClasses.entrySet()) {
            EventBus bus = new EventBus();
            modBuses.put(entry.getKey(), bus);
            constructing = new FMLJavaModLoadingContext(bus);
            try {
                instances.put(entry.getKey(), entry.getValue().getDeclaredConstructor().newInstance());
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Mod " + entry.getKey() + " failed to construct", exception.getCause());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Mod " + entry.getKey() + " could not be constructed", exception);
            } finally {
                constructing = null;
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null) {
                continue;
            }
            // A subscriber that names the dedicated server side is registered at once, even in a
            // game that has a client. Any other subscriber waits until the first load that asks
            // for a client. Forge instead registers only the subscribers whose sides include the
            // side it is running on.
            if (List.of(subscriber.value()).contains(Dist.DEDICATED_SERVER)) {
                subscribe(type);
            } else {
                clientOnly.add(type);
            }
        }
        // The deferred registers fill their entries by running the queued callbacks, and no
        // registry event is posted on the bus. In Forge, a DeferredRegister adds its entries in
        // response to a registry event on the mod bus.
        modBuses.values().forEach(EventBus::fireRegistration);
        EntityAttributeCreationEvent attributeEvent = new EntityAttributeCreationEvent(attributes);
        modBuses.values().forEach(bus -> bus.post(attributeEvent));
    }

    /** Registers a @Mod.EventBusSubscriber class on its mod's bus or on the Forge bus. */
    private static void subscribe(Class<?> type) {
        Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
        if (subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
            MinecraftForge.EVENT_BUS.register(type);
            return;
        }
        EventBus bus = modBuses.get(subscriber.modid());
        if (bus == null) {
            throw new IllegalStateException("No mod " + subscriber.modid() + " for the subscriber " + type.getName());
        }
        bus.register(type);
    }

    public static Path gameDir() {
        return gameDir;
    }

    /** Whether an in-process client has been set up in this JVM. */
    public static boolean hasClient() {
        return client;
    }

    /** The constructed @Mod instances by mod id. */
    public static Map<String, Object> instances() {
        return Collections.unmodifiableMap(instances);
    }

    public static FMLJavaModLoadingContext constructing() {
        if (constructing == null) {
            throw new IllegalStateException("No mod is being constructed");
        }
        return constructing;
    }

    public static AttributeSupplier attributes(EntityType<?> type) {
        return attributes.get(type);
    }

    /** Every modId declared in a META-INF/mods.toml on the class path. */
    public static synchronized Set<String> modIds() {
        if (modIds == null) {
            Set<String> ids = new LinkedHashSet<>();
            for (URL toml : tomls()) {
                try (InputStream in = toml.openStream()) {
                    Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (matcher.find()) {
                        ids.add(matcher.group(1));
                    }
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
            modIds = Collections.unmodifiableSet(ids);
        }
        return modIds;
    }

    private static List<URL> tomls() {
        try {
            return Collections.list(loader().getResources("META-INF/mods.toml"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : Mods.class.getClassLoader();
    }

    /**
     * The mods' own classes: those in the class-path entries holding a mods.toml, and in the class-path
     * directories, except the stand-in's own entry. Classes that cannot be linked (a missing side) are skipped.
     */
    private static List<Class<?>> scanModClasses() {
        Set<Path> roots = new LinkedHashSet<>();
        for (URL toml : tomls()) {
            roots.add(rootOf(toml, "META-INF/mods.toml"));
        }
        try {
            Enumeration<URL> dirs = loader().getResources("");
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if (dir.getProtocol().equals("file")) {
                    roots.add(Path.of(dir.toURI()));
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        Path own = ownRoot();
        List<Class<?>> classes = new ArrayList<>();
        for (Path root : roots) {
            if (own != null && root.normalize().equals(own.normalize())) {
                continue;
            }
            for (String name : classNames(root)) {
                try {
                    // Each candidate class is loaded, though not initialised, so that its
                    // annotations can be read. FML instead finds @Mod and subscriber annotations
                    // by scanning bytecode, without loading the classes.
                    classes.add(Class.forName(name, false, loader()));
                } catch (ClassNotFoundException | LinkageError skipped) {
                    // A class of a side that is not present here.
                }
            }
        }
        return classes;
    }

    private static Path ownRoot() {
        try {
            return Path.of(Mods.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException | RuntimeException exception) {
            return null;
        }
    }

    private static Path rootOf(URL resource, String name) {
        String text = resource.toString();
        try {
            if (text.startsWith("jar:")) {
                return Path.of(new URL(text.substring(4, text.indexOf("!/"))).toURI());
            }
            return Path.of(new URL(text.substring(0, text.length() - name.length())).toURI());
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Bad class-path entry " + text, exception);
        }
    }

    private static List<String> classNames(Path root) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(file -> file.toString().endsWith(".class")).forEach(file -> names.add(className(root.relativize(file).toString())));
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().filter(entry -> entry.getName().endsWith(".class")).forEach(entry -> names.add(className(entry.getName())));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        names.removeIf(name -> name.endsWith("module-info") || name.endsWith("package-info"));
        return names;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('\\', '/').replace('/', '.');
    }
}
