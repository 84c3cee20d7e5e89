// Stand-in for Minecraft's LimbAnimator (class_8080): keeps the limb speed it was given.
package net.minecraft;

public class class_8080 {
    private float speed;

    /** updateLimbs(speed, multiplier). */
    public void method_48568(float speed, float multiplier) { this.speed = speed * multiplier; }

    public float speed() { return speed; }
}
