// Stand-in for Minecraft's Entity (class_1297): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final String name;
    protected class_3218 world;
    private double x;
    private double y;
    private double z;

    public class_1297(UUID uuid, String name, class_3218 world, double x, double y, double z) {
        this.uuid = uuid;
        this.name = name;
        moveTo(world, x, y, z);
    }

    public void moveTo(class_3218 newWorld, double newX, double newY, double newZ) {
        world = newWorld;
        x = newX;
        y = newY;
        z = newZ;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_2561 method_5476() {
        return method_5477();
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    /**
     * The stub keeps no removed state, so this is always true; in the game a removed entity gives
     * false here.
     */
    public boolean method_5805() {
        return true;
    }
}
