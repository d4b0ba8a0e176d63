/*
 * One mutable static flag that starts as true and is shared by everything that reads it in the
 * running program.
 */
package unnamed;

public final class StartupFlags {
    public static boolean showIntro = true;
}
