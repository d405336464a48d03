// Stand-in host for a Paper/Bukkit server: a plain console so the Hug parts can run here; not the real server.
package stubs.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Runs one plug-in and turns console lines into what players and the console do on a server. */
public class Console {
    private static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";
    private static final String LINES = "Lines: join <name> [<world> <x> <y> <z>], quit <name>, tp <name> <world> <x> <y> <z>, "
            + "op|deop <name>, status <name>, tab [<name>] /<command>, /<command>, <name> /<command>, "
            + "<name> chat <text>, <name> hit <other>, <name> papi <text>, stop";

    private final Path pluginPath;
    private final Path workDir;
    private final PrintStream out;
    private final StringBuilder printed = new StringBuilder();
    private final Map<String, Integer> particles = new TreeMap<>();
    private final Map<String, W> worlds = new HashMap<>();
    private final Map<String, Pl> known = new LinkedHashMap<>();
    private final List<Pl> online = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Srv server = new Srv();
    private final CommandSender console = new ConsoleSender();
    private final PluginManager pluginManager;
    private JavaPlugin plugin;
    private URLClassLoader loader;

    public Console(Path pluginJarOrClassesDir, Path workDir, boolean placeholderApi, PrintStream out) {
        this.pluginPath = pluginJarOrClassesDir.toAbsolutePath();
        this.workDir = workDir.toAbsolutePath();
        this.out = out;
        this.pluginManager = new PluginManager(placeholderApi);
        Bukkit.setServer(server);
        PlaceholderAPI.unregisterAll();
    }

    /** Loads the plug-in from its plugin.yml and enables it. */
    public String start() {
        return capture(this::load);
    }

    public String execute(String line) {
        return capture(() -> {
            try {
                handle(line.replace("\r", "").replace("\n", ""));
            } catch (NumberFormatException e) {
                say("Not a number: " + e.getMessage());
            } catch (RuntimeException e) {
                say("Error: " + e);
            }
        });
    }

    public String stop() {
        return capture(this::shutdown);
    }

    public static void main(String[] args) throws IOException {
        boolean papi = true;
        String jar = null;
        for (String a : args) {
            if (a.equals("--no-placeholderapi")) {
                papi = false;
            } else {
                jar = a;
            }
        }
        if (jar == null) {
            System.err.println("Usage: java -jar bukkit-host.jar [--no-placeholderapi] <plugin jar>");
            System.exit(2);
        }
        Console c = new Console(Path.of(jar), Path.of(""), papi, new PrintStream(System.out, true, StandardCharsets.UTF_8));
        c.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            c.execute(line);
        }
        c.stop();
    }

    private String capture(Runnable action) {
        printed.setLength(0);
        action.run();
        if (!particles.isEmpty()) {
            print("[particles] " + particles.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(" ")));
            particles.clear();
        }
        return printed.toString();
    }

    private void print(String line) {
        out.println(line);
        printed.append(line).append('\n');
    }

    private void say(String message) {
        console.sendMessage(message);
    }

    private void load() {
        try {
            Path cache = workDir.resolve("usercache.json");
            if (Files.exists(cache)) {
                for (Map<?, ?> entry : new Yaml().<List<Map<?, ?>>>load(Files.readString(cache))) {
                    known.computeIfAbsent(String.valueOf(entry.get("name")), Pl::new);
                }
            }
            loader = new URLClassLoader(new URL[] {pluginPath.toUri().toURL()}, Console.class.getClassLoader());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) {
                throw new IllegalArgumentException("No plugin.yml in " + pluginPath);
            }
            URLConnection conn = yml.openConnection();
            conn.setUseCaches(false);
            Map<?, ?> desc;
            try (InputStream in = conn.getInputStream()) {
                desc = new Yaml().load(in);
            }
            String name = String.valueOf(desc.get("name"));
            if (desc.get("commands") instanceof Map<?, ?> declared) {
                declared.forEach((k, v) -> declare(String.valueOf(k), v instanceof Map<?, ?> m ? m : Map.of()));
            }
            Logger logger = Logger.getAnonymousLogger();
            logger.setUseParentHandlers(false);
            logger.setLevel(Level.INFO);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord r) {
                    String prefix = "[log " + r.getLevel().getName() + "] ";
                    print(prefix + new SimpleFormatter().formatMessage(r));
                    if (r.getThrown() != null) {
                        print(prefix + r.getThrown());
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            plugin = (JavaPlugin) Class.forName(String.valueOf(desc.get("main")), true, loader).getDeclaredConstructor().newInstance();
            plugin.init(server, name, workDir.resolve("plugins").resolve(name).toFile(), logger, commands);
            pluginManager.enablePlugin(plugin);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in " + pluginPath + ": " + e, e);
        }
    }

    /** Writes every player who ever joined to usercache.json as the server does (JSON, through SnakeYAML's flow style). */
    private void saveUserCache() {
        List<Map<String, String>> entries = new ArrayList<>();
        for (Pl p : known.values()) {
            // Entries hold only name and uuid; the server's usercache.json also stores an expiry
            // time for each entry.
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("name", p.name);
            entry.put("uuid", p.id.toString());
            entries.add(entry);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
        options.setDefaultScalarStyle(DumperOptions.ScalarStyle.DOUBLE_QUOTED);
        options.setWidth(Integer.MAX_VALUE);
        try {
            Files.writeString(workDir.resolve("usercache.json"), new Yaml(options).dump(entries));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void declare(String name, Map<?, ?> spec) {
        String key = name.toLowerCase(Locale.ROOT);
        Command c = new Command(key, spec.get("usage") == null ? "/" + key : String.valueOf(spec.get("usage")));
        Object aliases = spec.get("aliases");
        for (Object a : aliases instanceof List<?> l ? l : aliases == null ? List.of() : List.of(aliases)) {
            commands.putIfAbsent(String.valueOf(a).toLowerCase(Locale.ROOT), c);
        }
        commands.put(key, c);
    }

    private void shutdown() {
        if (plugin != null) {
            pluginManager.disablePlugin(plugin);
        }
        if (loader != null) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // Nothing is loaded from it any more.
            }
            loader = null;
        }
    }

    private void handle(String line) {
        String s = line.stripLeading();
        if (s.isBlank() || s.startsWith("#")) {
            return;
        }
        if (s.startsWith("/")) {
            dispatch(console, s.substring(1));
            return;
        }
        String[] w = s.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> {
                if (w.length != 2 && w.length != 6) {
                    say("Usage: join <name> [<world> <x> <y> <z>]");
                    return;
                }
                Pl p = known.computeIfAbsent(w[1], Pl::new);
                if (p.online) {
                    say(p.name + " is already online");
                    return;
                }
                if (w.length == 6) {
                    p.location = location(w);
                }
                // Joining fires no event, and quitting below fires none either, whereas the server
                // fires PlayerJoinEvent and PlayerQuitEvent to listeners.
                p.online = true;
                online.add(p);
                saveUserCache();
            }
            case "quit" -> {
                Pl p = w.length == 2 ? player(w[1], true) : null;
                if (w.length != 2) {
                    say("Usage: quit <name>");
                } else if (p != null) {
                    p.online = false;
                    online.remove(p);
                }
            }
            case "tp" -> {
                Pl p = w.length == 6 ? player(w[1], true) : null;
                if (w.length != 6) {
                    say("Usage: tp <name> <world> <x> <y> <z>");
                } else if (p != null) {
                    p.location = location(w);
                }
            }
            case "op", "deop" -> {
                if (w.length != 2) {
                    say("Usage: " + w[0] + " <name>");
                } else if (w[0].equals("op")) {
                    ops.add(w[1].toLowerCase(Locale.ROOT));
                } else {
                    ops.remove(w[1].toLowerCase(Locale.ROOT));
                }
            }
            case "status" -> {
                Pl p = w.length == 2 ? player(w[1], false) : null;
                if (w.length != 2) {
                    say("Usage: status <name>");
                } else if (p != null) {
                    print("[status " + p.name + "] health=" + p.health + " food=" + p.food + " saturation=" + p.saturation
                            + " effects=" + p.effects.values().stream()
                                    .map(e -> e.getType().getName() + "(" + e.getDuration() + "," + e.getAmplifier() + ")")
                                    .collect(Collectors.joining(",")));
                }
            }
            case "tab" -> {
                int slash = s.indexOf('/');
                if (slash < 0) {
                    say("Usage: tab [<name>] /<command line>");
                    return;
                }
                String who = s.substring(3, slash).trim();
                CommandSender sender = who.isEmpty() ? console : player(who, true);
                if (sender != null) {
                    tab(sender, s.substring(slash + 1));
                }
            }
            case "stop" -> shutdown();
            default -> playerLine(s, w);
        }
    }

    private void playerLine(String s, String[] w) {
        String[] t = s.split("\\s+", 3);
        boolean command = t.length >= 2 && t[1].startsWith("/");
        if (!command && (t.length < 2 || !List.of("chat", "hit", "papi").contains(t[1]))) {
            say("Unknown line. " + LINES);
            return;
        }
        Pl p = player(t[0], true);
        if (p == null) {
            return;
        }
        String text = t.length == 3 ? t[2] : "";
        if (command) {
            dispatch(p, s.substring(s.indexOf('/') + 1));
        } else if (t[1].equals("chat")) {
            AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, text);
            pluginManager.callEvent(e);
            print("[chat] " + (e.isCancelled() ? "cancelled" : String.format(e.getFormat(), p.name, e.getMessage())));
        } else if (t[1].equals("hit")) {
            Pl victim = w.length == 3 ? player(w[2], true) : null;
            if (w.length != 3) {
                say("Usage: <name> hit <other>");
            } else if (victim != null) {
                // The damage is always 2.0 here; on the server it comes from the weapon, armour
                // and effects.
                EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(p, victim, 2.0);
                pluginManager.callEvent(e);
                if (e.isCancelled()) {
                    print("[hit] cancelled");
                } else {
                    victim.health = Math.max(0, victim.health - e.getDamage());
                    print("[hit] " + victim.name + " health=" + victim.health);
                }
            }
        } else {
            print("[papi] " + PlaceholderAPI.setPlaceholders(p, text));
        }
    }

    private Pl player(String name, boolean onlineOnly) {
        for (Pl p : onlineOnly ? online : known.values()) {
            if (p.name.equalsIgnoreCase(name)) {
                return p;
            }
        }
        say("No player named " + name);
        return null;
    }

    private Location location(String[] w) {
        return new Location(world(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
    }

    private W world(String name) {
        return worlds.computeIfAbsent(name, W::new);
    }

    private Command command(String label) {
        return plugin != null && plugin.isEnabled() ? commands.get(label) : null;
    }

    /** As the server does: split on single spaces, look the label up, send the usage when the executor returns false. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts.length == 0 ? "" : parts[0].toLowerCase(Locale.ROOT);
        Command c = command(label);
        if (c == null) {
            sender.sendMessage(UNKNOWN);
            return;
        }
        // No permission check runs before the executor, unlike the server, which tests the
        // command's permission first and refuses senders who lack it.
        try {
            if ((c.getExecutor() == null || !c.getExecutor().onCommand(sender, c, label, Arrays.copyOfRange(parts, 1, parts.length)))
                    && !c.getUsage().isEmpty()) {
                for (String usage : c.getUsage().replace("<command>", label).split("\n")) {
                    sender.sendMessage(usage);
                }
            }
        } catch (RuntimeException | LinkageError e) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + plugin.getName(), e);
        }
    }

    /** A trailing space gives an empty last argument; without a completer (or when it gives null) online names are offered. */
    private void tab(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        List<String> result = new ArrayList<>();
        if (space < 0) {
            String typed = commandLine.toLowerCase(Locale.ROOT);
            // Only the plug-in's own labels and aliases are offered; the server also lists its
            // built-in commands.
            commands.keySet().stream().filter(k -> k.startsWith(typed) && command(k) != null).sorted().forEach(result::add);
        } else {
            String label = commandLine.substring(0, space).toLowerCase(Locale.ROOT);
            String[] args = commandLine.substring(space + 1).split(" ", -1);
            Command c = command(label);
            List<String> offered = null;
            try {
                if (c != null && c.getTabCompleter() != null) {
                    offered = c.getTabCompleter().onTabComplete(sender, c, label, args);
                }
            } catch (RuntimeException | LinkageError e) {
                plugin.getLogger().log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + commandLine, e);
                offered = List.of();
            }
            if (offered != null) {
                result.addAll(offered);
            } else if (c != null) {
                String last = args[args.length - 1].toLowerCase(Locale.ROOT);
                online.stream().map(p -> p.name).filter(n -> n.toLowerCase(Locale.ROOT).startsWith(last)).forEach(result::add);
            }
        }
        print("[tab] " + String.join(", ", result));
    }

    private final class Srv implements Server {
        @Override
        public Collection<? extends Player> getOnlinePlayers() {
            return List.copyOf(online);
        }

        @Override
        public Player getPlayer(UUID id) {
            return online.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
        }

        @Override
        public Player getPlayer(String name) {
            Player exact = getPlayerExact(name);
            if (exact != null) {
                return exact;
            }
            String prefix = name.toLowerCase(Locale.ROOT);
            List<Pl> matches = online.stream().filter(p -> p.name.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
            // Several prefix matches give null here, while the server picks the one whose name is
            // closest in length to the prefix.
            return matches.size() == 1 ? matches.get(0) : null;
        }

        @Override
        public Player getPlayerExact(String name) {
            return online.stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst().orElse(null);
        }

        /** The online player, else a record of one who ever joined (usercache.json), else an unknown player without a name. */
        @Override
        public OfflinePlayer getOfflinePlayer(UUID id) {
            Pl known = Console.this.known.values().stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
            if (known != null && known.online) {
                return known;
            }
            return new OfflinePlayer() {
                @Override
                public UUID getUniqueId() {
                    return id;
                }

                @Override
                public String getName() {
                    return known == null ? null : known.name;
                }

                @Override
                public boolean hasPlayedBefore() {
                    return known != null;
                }

                @Override
                public boolean isOnline() {
                    return known != null && known.online;
                }
            };
        }

        /** Every online player and the console receive it; the line is printed once. */
        @Override
        public int broadcastMessage(String message) {
            print("[broadcast] " + message);
            return online.size() + 1;
        }

        @Override
        public PluginManager getPluginManager() {
            return pluginManager;
        }
    }

    private final class W implements World {
        private final String name;

        W(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
            // Nothing is shown: the count is only added to the total for that particle name, which
            // capture prints and clears after each action.
            particles.merge(particle.name(), count, Integer::sum);
        }
    }

    private final class ConsoleSender implements CommandSender {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public Server getServer() {
            return server;
        }
    }

    private final class Pl implements Player {
        private final String name;
        private final UUID id;
        private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
        private boolean online;
        private Location location = new Location(world("world"), 0, 64, 0);
        private double health = 20;
        private int food = 20;
        private float saturation = 5;

        Pl(String name) {
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPlayedBefore() {
            return true;
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public boolean isOp() {
            return ops.contains(name.toLowerCase(Locale.ROOT));
        }

        @Override
        public Server getServer() {
            return server;
        }

        @Override
        public void sendMessage(String message) {
            if (online) {
                print("[" + name + "] " + message);
            }
        }

        @Override
        public World getWorld() {
            return location.getWorld();
        }

        @Override
        public Location getLocation() {
            return location.clone();
        }

        @Override
        public void playSound(Location at, Sound sound, float volume, float pitch) {
            if (online) {
                print("[sound " + name + "] " + sound + " " + volume + " " + pitch);
            }
        }

        @Override
        public boolean addPotionEffect(PotionEffect effect) {
            // An effect of the same type is replaced outright and true is always returned; the
            // server instead merges it with the existing effect and can refuse it.
            effects.put(effect.getType(), effect);
            print("[effect " + name + "] " + effect.getType().getName() + " " + effect.getDuration() + " " + effect.getAmplifier());
            return true;
        }

        @Override
        public double getMaxHealth() {
            // Always 20 here; on the server the max-health attribute sets it, so the upper bound
            // that setHealth checks can differ.
            return 20;
        }

        @Override
        public void setHealth(double value) {
            if (value < 0 || value > getMaxHealth()) {
                throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + value);
            }
            health = value;
        }

        @Override
        public void setFoodLevel(int value) {
            food = value;
        }

        @Override
        public void setSaturation(float value) {
            saturation = value;
        }
    }
}
