// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Holds the one plug-in the host runs; PlaceholderAPI counts as enabled when the host says so. */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info, JavaPlugin plugin) {
    }

    private final List<Handler> handlers = new ArrayList<>();
    private final boolean placeholderApi;
    private JavaPlugin plugin;

    public PluginManager(boolean placeholderApi) {
        this.placeholderApi = placeholderApi;
    }

    /**
     * Registers even when the owner is not enabled, unlike Bukkit, which throws
     * IllegalPluginAccessException in that case.
     */
    public void registerEvents(Listener listener, JavaPlugin owner) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m, info, owner));
            }
        }
    }

    /** Runs the matching handlers from LOWEST to MONITOR; a handler's exception is logged, not thrown. */
    public void callEvent(Event event) {
        // No thread check is made, so an asynchronous event such as AsyncPlayerChatEvent runs here
        // on the caller's thread; Bukkit throws IllegalStateException when one is fired from the
        // main thread.
        List<Handler> list = new ArrayList<>(handlers);
        list.sort(Comparator.comparing((Handler h) -> h.info().priority()));
        for (Handler h : list) {
            if (!h.method().getParameterTypes()[0].isInstance(event)
                    || h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                h.plugin().getLogger().log(Level.SEVERE,
                        "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public boolean isPluginEnabled(String name) {
        if ("PlaceholderAPI".equals(name)) {
            return placeholderApi;
        }
        return plugin != null && plugin.getName().equals(name) && plugin.isEnabled();
    }

    public void enablePlugin(JavaPlugin p) {
        plugin = p;
        try {
            p.setEnabled(true);
        } catch (Throwable t) {
            p.getLogger().log(Level.SEVERE, "Error occurred while enabling " + p.getName() + " (Is it up to date?)", t);
            disablePlugin(p);
        }
    }

    /** Calls onDisable and drops the plug-in's event handlers; its commands then count as unknown. */
    public void disablePlugin(JavaPlugin p) {
        if (!p.isEnabled()) {
            return;
        }
        try {
            p.setEnabled(false);
        } catch (Throwable t) {
            p.getLogger().log(Level.SEVERE, "Error occurred while disabling " + p.getName(), t);
        }
        handlers.removeIf(h -> h.plugin() == p);
    }
}
