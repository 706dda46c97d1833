// The stand-in client. It does Forge's part (the mod list from mods.toml, constructing the mod, the mod-bus
// events, the EventBusSubscriber classes, the client commands) and the game's part, one line of standard input
// at a time (see README). Arguments: --gameDir <dir>, --refreshRate <hz>, --server.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.example.sparks.SparkParticle;
import com.mojang.brigadier.CommandDispatcher;

import host.ScreenDriver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.registries.ForgeRegistries;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.joml.Vector3f;

public class Main {
    /** Vanilla particle types: enough for each tier and the potion preset. */
    private static final String[] VANILLA_TYPES = { "flame", "smoke", "crit", "heart", "rain", "entity_effect", "ambient_entity_effect", "note" };

    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    public static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();

    /**
     * Unlike the game's Main, which opens the window and runs the render loop, this reads one
     * command per standard input line and sends quit when input ends.
     */
    public static void main(String[] args) throws Exception {
        if (!start(args)) return;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && execute(line)) {}
        if (line == null) execute("quit");
    }

    /** Starts the game and loads the mods; false on a dedicated server, which has no game to drive. */
    public static boolean start(String... args) throws Exception {
        // The default game folder is run, where the game's Main defaults to the working folder.
        Path gameDir = Path.of("run");
        int refreshRate = 60;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--refreshRate" -> refreshRate = Integer.parseInt(args[++i]);
                case "--server" -> FMLEnvironment.dist = Dist.DEDICATED_SERVER;
                // An unknown argument throws here, while the game's option parser accepts
                // unrecognized options.
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        FMLPaths.setGameDir(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        Minecraft mc = new Minecraft(gameDir.toFile());
        mc.m_91268_().refreshRate = refreshRate;
        // Only these eight vanilla particle types are registered, not the game's full set, so
        // other vanilla names count as unknown in spawn.
        for (String path : VANILLA_TYPES) ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", path), new SimpleParticleType());

        // Forge's part: the mod list, then each mod constructed with its subscribers registered.
        ModList.get().mods.add(new ModInfo("minecraft", "Minecraft", fileOf(Minecraft.class.getProtectionDomain().getCodeSource().getLocation())));
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml"))) {
            Path root = fileOf(url);
            roots.add(root);
            try (InputStream in = url.openStream()) {
                for (Config mod : new TomlParser().parse(new InputStreamReader(in)).<List<Config>>get("mods"))
                    ModList.get().mods.add(new ModInfo(mod.get("modId"), mod.get("displayName"), root));
            }
        }
        Language.load(ModList.get().getMods().stream().map(ModInfo::getModId).toList());
        System.out.println("[host] " + FMLEnvironment.dist + "; mods: " + ModList.get().getMods().stream().map(ModInfo::getModId).toList());
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Path root : roots) {
            for (Class<?> type : annotated(root)) {
                Mod mod = type.getAnnotation(Mod.class);
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (mod != null) {
                    type.getConstructor().newInstance();
                    System.out.println("[host] constructed " + mod.value());
                }
                if (subscriber != null && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                    System.out.println("[host] subscribed " + type.getName() + " on the " + subscriber.bus() + " bus");
                }
            }
        }
        for (ModConfig config : ModLoadingContext.get().configs) config.spec().load(FMLPaths.CONFIGDIR.get().resolve(config.fileName()));
        if (FMLEnvironment.dist != Dist.CLIENT) {
            System.out.println("[host] configs: " + ModLoadingContext.get().configs.size() + ", mod-bus listeners: " + modBus.listenerCount()
                    + ", extension points: " + ModLoadingContext.get().extensionCount() + ", game-bus listeners: " + MinecraftForge.EVENT_BUS.listenerCount());
            return false;
        }
        modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        modBus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.work.forEach(Runnable::run);
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(COMMANDS));
        System.out.println("[host] configs: " + ModLoadingContext.get().configs.stream().map(ModConfig::fileName).toList()
                + ", key mappings: " + KEY_MAPPINGS.stream().map(KeyMapping::getName).toList()
                + ", reload listeners: " + RELOAD_LISTENERS.size());
        reload();
        // The client joins a world right after loading, while the game starts at the title screen
        // with no world.
        join(mc);
        return true;
    }

    /** Runs one line of input; false once the client has closed. */
    public static boolean execute(String line) {
        Minecraft mc = Minecraft.m_91087_();
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> {}
                case "spawn" -> {
                    ParticleOptions options = (ParticleOptions) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(w[1]));
                    if (options == null) { System.out.println("unknown particle type " + w[1]); return true; }
                    mc.f_91061_.lifetime = w.length > 6 ? Integer.parseInt(w[6]) : 20;
                    spawned(w, () -> mc.f_91061_.createParticle(options, d(w[3]), d(w[4]), d(w[5]), 0, 0, 0));
                }
                case "add" -> spawned(w, () -> mc.f_91061_.add(new SparkParticle(d(w[2]), d(w[3]), d(w[4]), w.length > 5 ? Integer.parseInt(w[5]) : 20)));
                case "particles" -> {
                    Map<String, Integer> counts = new TreeMap<>();
                    for (Particle particle : mc.f_91061_.all()) counts.merge(particle.describe(), 1, Integer::sum);
                    System.out.println("particles: " + mc.f_91061_.m_107403_() + " live " + counts);
                }
                case "run" -> {
                    int fps = w.length > 2 ? Integer.parseInt(w[2]) : 60;
                    long frames = Math.round(d(w[1]) * fps), frameNanos = 1_000_000_000L / fps, start = System.nanoTime();
                    for (long i = 0; i < frames; i++) {
                        long wait = start + i * frameNanos - System.nanoTime();
                        if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                        mc.runTick(true);
                    }
                    System.out.printf("ran %d frames in %.2f s%n", frames, (System.nanoTime() - start) * 1e-9);
                }
                case "camera" -> {
                    mc.f_91063_.m_109153_().position = new Vec3(d(w[1]), d(w[2]), d(w[3]));
                    mc.f_91063_.m_109153_().look = new Vector3f((float) d(w[4]), (float) d(w[5]), (float) d(w[6])).normalize();
                    System.out.println("camera moved");
                }
                case "pause" -> { mc.pauseRequested = w[1].equals("on"); System.out.println("paused: " + mc.m_91104_()); }
                case "focus" -> { mc.focused = w[1].equals("on"); System.out.println("focused: " + mc.m_91302_()); }
                case "leave" -> { mc.f_91073_ = null; mc.f_91074_ = null; mc.f_91063_.m_109153_().entity = null; mc.f_91061_.clearParticles(); System.out.println("left the world"); }
                case "join" -> join(mc);
                case "reload" -> reload();
                case "quit" -> { mc.close(); System.out.println("closed"); return false; }
                case "key" -> {
                    for (KeyMapping key : KEY_MAPPINGS) if (key.getName().equals(w[1]) || key.getName().endsWith("." + w[1])) key.clickCount++;
                    mc.tick();
                    describeScreen(mc);
                }
                case "mods" -> {
                    ConfigScreenHandler.ConfigScreenFactory factory = ModLoadingContext.get().extension(ConfigScreenHandler.ConfigScreenFactory.class);
                    if (factory == null) System.out.println("no config screen");
                    else { mc.m_91152_(factory.screenFunction().apply(mc, mc.f_91080_)); describeScreen(mc); }
                }
                case "open" -> {
                    mc.m_91152_((Screen) Class.forName(w[1]).getConstructor(Screen.class).newInstance(mc.f_91080_));
                    describeScreen(mc);
                }
                case "screen" -> describeScreen(mc);
                case "click", "type", "slide", "esc" -> {
                    Screen screen = mc.f_91080_;
                    if (screen == null) { System.out.println("no screen"); return true; }
                    String[] parts = line.trim().split("\\s+", 3);
                    String text = parts.length > 2 ? parts[2] : "";
                    System.out.println(switch (w[0]) {
                        case "click" -> ScreenDriver.click(screen, Integer.parseInt(w[1]));
                        case "type" -> ScreenDriver.type(screen, Integer.parseInt(w[1]), text);
                        case "slide" -> ScreenDriver.slide(screen, Integer.parseInt(w[1]), d(w[2]));
                        default -> screen.m_7933_(256, 0, 0) ? "escape" : "escape ignored";
                    });
                    // A client tick passes, as in the game, so the screen's deferred work is done.
                    mc.tick();
                }
                default -> {
                    if (line.startsWith("/")) COMMANDS.execute(line.substring(1), new CommandSourceStack());
                    else System.out.println("unknown input: " + line);
                }
            }
        } catch (Exception e) {
            System.out.println("error: " + e);
        }
        return true;
    }

    private static void spawned(String[] w, Runnable spawn) {
        int before = Minecraft.m_91087_().f_91061_.all().size(), count = Integer.parseInt(w[w[0].equals("spawn") ? 2 : 1]);
        for (int i = 0; i < count; i++) spawn.run();
        System.out.println(w[0] + ": " + count + " asked, " + (Minecraft.m_91087_().f_91061_.all().size() - before) + " admitted");
    }

    private static void describeScreen(Minecraft mc) {
        System.out.println(mc.f_91080_ == null ? "no screen" : ScreenDriver.describe(mc.f_91080_));
    }

    private static void join(Minecraft mc) {
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer();
        mc.f_91063_.m_109153_().entity = mc.f_91074_;
        mc.f_91061_.clearParticles();
        System.out.println("joined a world");
    }

    private static void reload() {
        // Only listeners that implement ResourceManagerReloadListener are called here, while the
        // game reloads every PreparableReloadListener through its prepare and apply steps.
        for (PreparableReloadListener listener : RELOAD_LISTENERS)
            if (listener instanceof ResourceManagerReloadListener simple) simple.m_6213_(new net.minecraft.server.packs.resources.ResourceManager() {});
        System.out.println("resources reloaded");
    }

    private static double d(String value) { return Double.parseDouble(value); }

    /** The folder or jar a class path resource comes from. */
    private static Path fileOf(URL url) throws Exception {
        if (url.getProtocol().equals("jar")) return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
        Path path = Path.of(url.toURI());
        return url.getPath().endsWith("META-INF/mods.toml") ? path.getParent().getParent() : path;
    }

    /** The classes under a mod root carrying @Mod or @Mod.EventBusSubscriber, found from their bytecode as Forge's scan does. */
    private static List<Class<?>> annotated(Path root) throws Exception {
        List<Class<?>> found = new ArrayList<>();
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
             Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations == null) continue;
                for (AnnotationNode annotation : node.visibleAnnotations) {
                    if (annotation.desc.equals(Type.getDescriptor(Mod.class)) || annotation.desc.equals(Type.getDescriptor(Mod.EventBusSubscriber.class))) {
                        found.add(Class.forName(node.name.replace('/', '.')));
                        break;
                    }
                }
            }
        }
        return found;
    }
}
