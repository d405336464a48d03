// Stand-in for Minecraft's HungerManager (class_1702): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void method_7580(int food) {
        foodLevel = food;
    }

    public void method_7581(float saturation) {
        saturationLevel = saturation;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }
}
