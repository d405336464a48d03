// Stand-in for the Fabric dedicated server and its console: a plain replacement so the parts can run here; not the real server.
package stubs.fabric;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_2168;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7471;
import net.minecraft.server.MinecraftServer;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

/**
 * Loads one Fabric mod as the loader does and runs a server with console lines (see USAGE). Every
 * line printed goes to out and is returned by the call that printed it.
 */
public class Console {
    private static final String USAGE = "[console] Lines: join <name> [<world> <x> <y> <z>] | quit <name> | tp <name> <world> <x> <y> <z>"
            + " | op <name> | deop <name> | <name> /<command> | /<command> | tab [<name>] /<partial command>"
            + " | <name> chat <text> | <name> hit <other> | status <name> | stop";
    /** The console that receives the mod's log lines. */
    private static volatile Console current;

    private final Path mod;
    private final Path workDir;
    private final PrintStream out;
    private final StringBuilder printed = new StringBuilder();
    private final MinecraftServer server = new MinecraftServer(this::print);
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private URLClassLoader loader;
    private boolean stopped;

    public Console(Path modJarOrClassesDir, Path workDir, PrintStream out) {
        this.mod = modJarOrClassesDir;
        this.workDir = workDir;
        this.out = out;
        CommandRegistrationCallback.EVENT.clear();
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.clear();
        ServerLivingEntityEvents.ALLOW_DAMAGE.clear();
        ServerLifecycleEvents.SERVER_STARTED.clear();
        ServerLifecycleEvents.SERVER_STOPPING.clear();
        ServerLifecycleEvents.SERVER_STOPPED.clear();
        ServerPlayConnectionEvents.JOIN.clear();
        FabricLoader.init(workDir.resolve("config"));
        current = this;
    }

    /** Runs every main entrypoint of the mod's fabric.mod.json, registers commands, fires SERVER_STARTED. */
    public String start() {
        printed.setLength(0);
        try {
            Files.createDirectories(workDir.resolve("config"));
            server.method_3793().load(workDir.resolve("usercache.json"));
            loader = new URLClassLoader(new URL[] {mod.toUri().toURL()}, Console.class.getClassLoader());
            installLogAppender(loader);
            URL modJson = loader.findResource("fabric.mod.json");
            if (modJson == null) {
                throw new IllegalStateException("No fabric.mod.json in " + mod);
            }
            JsonObject entrypoints;
            try (InputStream in = modJson.openStream()) {
                entrypoints = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("entrypoints");
            }
            // Only the main entrypoints run, and an object entry's adapter is ignored; Fabric's
            // loader on a dedicated server also runs the server entrypoints after these.
            if (entrypoints != null && entrypoints.has("main")) {
                for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                    String className = (entry.isJsonObject() ? entry.getAsJsonObject().get("value") : entry).getAsString();
                    ((ModInitializer) loader.loadClass(className).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mod " + mod + ": " + e, e);
        }
        // The registry access and the registration environment are passed as null, where Fabric
        // supplies real values, so a mod that reads them gets null here.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        print("[console] Server started");
        return finish();
    }

    public String execute(String line) {
        printed.setLength(0);
        try {
            handle(line.replace("\r", "").stripLeading());
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            print(USAGE);
        } catch (RuntimeException e) {
            print("[console] Error: " + e);
        }
        return finish();
    }

    public String stop() {
        printed.setLength(0);
        shutdown();
        return finish();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("Usage: java -jar fabric-host.jar <mod jar or classes directory>");
            System.exit(2);
        }
        Console console = new Console(Path.of(args[0]), Path.of("").toAbsolutePath(), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        console.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            console.execute(line);
        }
        console.stop();
    }

    private void handle(String line) {
        String[] words = line.strip().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "stop" -> shutdown();
            case "join" -> join(words);
            case "quit" -> withPlayer(words[1], p -> {
                // The player is only dropped from the list, without firing
                // ServerPlayConnectionEvents.DISCONNECT, which Fabric fires when a player leaves a
                // real server.
                server.method_3760().method_14571().remove(p);
                print("[console] " + name(p) + " left the game");
            });
            case "tp" -> withPlayer(words[1], p -> {
                p.moveTo(server.world(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
                print("[console] Teleported " + name(p) + " to " + words[2] + " " + p.method_23317() + " " + p.method_23318() + " " + p.method_23321());
            });
            case "op", "deop" -> op(words[1], words[0].equals("op"));
            case "status" -> withPlayer(words[1], this::status);
            case "tab" -> tab(line.substring(3).stripLeading());
            default -> {
                if (line.startsWith("/")) {
                    run(new class_2168(server, null), line.substring(1));
                    return;
                }
                String rest = line.substring(words[0].length()).stripLeading();
                if (!rest.startsWith("/") && !words[1].equals("chat") && !words[1].equals("hit")) {
                    print(USAGE);
                    return;
                }
                withPlayer(words[0], p -> {
                    if (rest.startsWith("/")) {
                        run(new class_2168(server, p), rest.substring(1));
                    } else if (words[1].equals("chat")) {
                        chat(p, rest.substring(4).stripLeading());
                    } else {
                        withPlayer(words[2], victim -> hit(p, victim));
                    }
                });
            }
        }
    }

    private void join(String[] words) {
        if (words.length != 2 && words.length != 6) {
            print(USAGE);
            return;
        }
        String name = words[1];
        if (server.method_3760().method_14566(name) != null) {
            print("[console] " + name + " is already online");
            return;
        }
        boolean at = words.length == 6;
        // A new player gets the offline-mode UUID and, without coordinates, 0 64 0 in the
        // overworld, not the world spawn point a real server uses.
        class_3222 player = new class_3222(server, offlineUuid(name), name, server.world(at ? words[2] : "minecraft:overworld"),
                at ? Double.parseDouble(words[3]) : 0, at ? Double.parseDouble(words[4]) : 64, at ? Double.parseDouble(words[5]) : 0);
        server.method_3760().method_14571().add(player);
        server.method_3793().add(new GameProfile(player.method_5667(), name));
        print("[console] " + name + " joined the game");
        // The packet sender argument is null here, unlike Fabric, which passes a sender the mod
        // can send packets through.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
    }

    /** Writes ops.json in the work directory as the server does. */
    private void op(String given, boolean op) {
        class_3222 online = server.method_3760().method_14566(given);
        String name = online != null ? name(online) : given;
        String uuid = offlineUuid(name).toString();
        Path file = workDir.resolve("ops.json");
        try {
            JsonArray ops = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonArray() : new JsonArray();
            boolean was = false;
            for (int i = ops.size() - 1; i >= 0; i--) {
                JsonObject entry = ops.get(i).getAsJsonObject();
                if (entry.get("uuid").getAsString().equals(uuid) || entry.get("name").getAsString().equalsIgnoreCase(name)) {
                    was = true;
                    ops.remove(i);
                }
            }
            if (was == op) {
                print("[console] Nothing changed. " + name + (op ? " already is" : " is not") + " an operator");
                return;
            }
            if (op) {
                JsonObject entry = new JsonObject();
                entry.addProperty("uuid", uuid);
                entry.addProperty("name", name);
                entry.addProperty("level", 4);
                entry.addProperty("bypassesPlayerLimit", false);
                ops.add(entry);
            }
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(ops));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        print("[console] Made " + name + (op ? " a server operator" : " no longer a server operator"));
    }

    private void run(class_2168 source, String command) {
        String error;
        try {
            dispatcher.execute(command.strip(), source);
            return;
        } catch (CommandSyntaxException e) {
            error = e.getMessage();
        } catch (RuntimeException e) {
            error = "An unexpected error occurred trying to execute that command: " + e;
        }
        class_2561 message = class_2561.method_43470(error).method_27692(class_124.field_1061);
        if (source.method_9228() instanceof class_3222 player) {
            player.method_7353(message, false);
        } else {
            print("[console] " + message.toLegacy());
        }
    }

    private void tab(String rest) {
        if (rest.startsWith("/")) {
            printSuggestions(new class_2168(server, null), rest.substring(1));
            return;
        }
        int space = rest.indexOf(' ');
        String partial = space < 0 ? "" : rest.substring(space + 1);
        if (space < 0 || !partial.startsWith("/")) {
            print(USAGE);
            return;
        }
        withPlayer(rest.substring(0, space), p -> printSuggestions(new class_2168(server, p), partial.substring(1)));
    }

    private void printSuggestions(class_2168 source, String partial) {
        List<String> suggestions = dispatcher.getCompletionSuggestions(partial, source).join().getList();
        print("[tab] " + (suggestions.isEmpty() ? "(none)" : String.join(", ", suggestions)));
    }

    private void chat(class_3222 sender, String text) {
        class_2556.class_7602 params = new class_2556.class_7602(new class_2556("chat"), sender.method_5476(), Optional.empty());
        server.method_3760().method_43673(new class_7471(text), sender, params);
    }

    private void hit(class_3222 attacker, class_3222 victim) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(victim, new class_1282(attacker), 2.0F)) {
            print("[hit] blocked");
            return;
        }
        // A fixed 2.0 is subtracted straight from health, with none of the armour or
        // invulnerability time that vanilla damage applies after ALLOW_DAMAGE allows the hit.
        victim.method_6033(victim.getHealth() - 2.0F);
        print("[hit] " + name(victim) + " health=" + victim.getHealth());
    }

    private void status(class_3222 p) {
        List<String> effects = new ArrayList<>();
        for (class_1293 e : p.getStatusEffects()) {
            effects.add(e.effect().name() + "(" + e.duration() + "," + e.amplifier() + ")");
        }
        print("[status " + name(p) + "] health=" + p.getHealth() + " food=" + p.method_7344().getFoodLevel()
                + " saturation=" + p.method_7344().getSaturationLevel() + " effects=" + (effects.isEmpty() ? "none" : String.join(",", effects)));
    }

    private void shutdown() {
        if (stopped) {
            return;
        }
        stopped = true;
        // STOPPING and STOPPED fire back to back; a real server disconnects the players and saves
        // the worlds between them, and none of that happens here.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        print("[console] Server stopped");
        try {
            if (loader != null) {
                loader.close();
            }
        } catch (IOException e) {
            print("[console] Could not close the mod: " + e);
        }
    }

    private void withPlayer(String name, Consumer<class_3222> action) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            print("[console] No player named " + name);
        } else {
            action.accept(player);
        }
    }

    private static String name(class_3222 player) {
        return player.method_5477().getString();
    }

    /** The UUID an offline-mode server gives a name. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void print(String line) {
        printed.append(line).append('\n');
        out.println(line);
    }

    /** Adds the particle line for what the handled line spawned and returns everything printed. */
    private String finish() {
        Map<String, Integer> particles = server.takeParticles();
        if (!particles.isEmpty()) {
            StringBuilder line = new StringBuilder("[particles]");
            particles.forEach((type, count) -> line.append(' ').append(type).append('=').append(count));
            print(line.toString());
        }
        out.flush();
        return printed.toString();
    }

    /** Sends the mod's log4j output ("[log LEVEL] message") to the current console. */
    private static void installLogAppender(ClassLoader modLoader) {
        if (!(LogManager.getContext(modLoader, false) instanceof LoggerContext context)) {
            return;
        }
        Configuration config = context.getConfiguration();
        if (config.getAppender("stubs.fabric.Console") != null) {
            return;
        }
        AbstractAppender appender = new AbstractAppender("stubs.fabric.Console", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                Console console = current;
                if (console != null) {
                    Throwable thrown = event.getThrown();
                    console.print("[log " + event.getLevel() + "] " + event.getMessage().getFormattedMessage() + (thrown != null ? ": " + thrown : ""));
                }
            }
        };
        appender.start();
        config.addAppender(appender);
        LoggerConfig root = config.getRootLogger();
        if (!root.getLevel().isLessSpecificThan(Level.INFO)) {
            root.setLevel(Level.INFO);
        }
        root.addAppender(appender, null, null);
        context.updateLoggers();
    }
}
