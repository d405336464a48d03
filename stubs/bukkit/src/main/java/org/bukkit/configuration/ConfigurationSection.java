// Stand-in for the Bukkit API: a plain replacement so the Hug parts can run here; not the real server API.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Values by dotted path; a missing value falls back to the root's defaults at the same path. */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected ConfigurationSection defaults;
    private final ConfigurationSection root;
    private final String path;

    protected ConfigurationSection() {
        root = this;
        path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    private String child(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    private Object raw(String p) {
        ConfigurationSection s = this;
        String[] keys = p.split("\\.", -1);
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(s.map.get(keys[i]) instanceof ConfigurationSection c)) {
                return null;
            }
            s = c;
        }
        return s.map.get(keys[keys.length - 1]);
    }

    private Object def(String p) {
        return root.defaults == null ? null : root.defaults.raw(child(p));
    }

    private Object value(String p) {
        Object v = raw(p);
        return v != null ? v : def(p);
    }

    public boolean contains(String p) {
        return value(p) != null;
    }

    public String getString(String p) {
        Object d = def(p);
        return getString(p, d == null || d instanceof ConfigurationSection ? null : d.toString());
    }

    public String getString(String p, String def) {
        Object v = raw(p);
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    public int getInt(String p) {
        return getInt(p, def(p) instanceof Number n ? n.intValue() : 0);
    }

    public int getInt(String p, int def) {
        return raw(p) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String p) {
        return getLong(p, def(p) instanceof Number n ? n.longValue() : 0L);
    }

    public long getLong(String p, long def) {
        return raw(p) instanceof Number n ? n.longValue() : def;
    }

    public boolean getBoolean(String p) {
        return getBoolean(p, def(p) instanceof Boolean b && b);
    }

    public boolean getBoolean(String p, boolean def) {
        return raw(p) instanceof Boolean b ? b : def;
    }

    /**
     * A section found only in the defaults is returned itself, so writes through it change the
     * defaults; Bukkit instead creates an empty section at this path.
     */
    public ConfigurationSection getConfigurationSection(String p) {
        return value(p) instanceof ConfigurationSection c ? c : null;
    }

    /**
     * Keys come only from this section's own map; Bukkit also adds the defaults' keys when
     * copyDefaults is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection c) {
                c.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
            }
        });
        return keys;
    }

    /** Null removes the value; missing sections on the way are created. */
    public void set(String p, Object value) {
        ConfigurationSection s = this;
        String[] keys = p.split("\\.", -1);
        for (int i = 0; i < keys.length - 1; i++) {
            ConfigurationSection c = s.map.get(keys[i]) instanceof ConfigurationSection cs ? cs : null;
            if (c == null) {
                c = new ConfigurationSection(root, s.child(keys[i]));
                s.map.put(keys[i], c);
            }
            s = c;
        }
        String last = keys[keys.length - 1];
        if (value == null) {
            s.map.remove(last);
        } else {
            s.map.put(last, value instanceof Map<?, ?> m ? new ConfigurationSection(root, s.child(last)).fill(m) : value);
        }
    }

    protected ConfigurationSection fill(Map<?, ?> values) {
        values.forEach((k, v) -> {
            String key = String.valueOf(k);
            map.put(key, v instanceof Map<?, ?> m ? new ConfigurationSection(root, child(key)).fill(m) : v);
        });
        return this;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection c ? c.toMap() : v));
        return out;
    }

    protected void addMissing(ConfigurationSection from) {
        from.map.forEach((k, v) -> {
            Object mine = map.get(k);
            if (v instanceof ConfigurationSection fs) {
                if (mine == null) {
                    mine = new ConfigurationSection(root, child(k));
                    map.put(k, mine);
                }
                if (mine instanceof ConfigurationSection ms) {
                    ms.addMissing(fs);
                }
            } else if (mine == null) {
                map.put(k, v);
            }
        });
    }
}
