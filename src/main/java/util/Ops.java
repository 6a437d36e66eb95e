/*
 * Static helpers for a linear blend and for joining strings.
 */
package util;

/**
 * Small arithmetic and string helpers shared by the animations and the web client.
 */
public final class Ops {
    private Ops() {
    }

    /**
     * (a - b) * t + c: with b equal to c, this runs from c at t = 0 to a at t = 1.
     */
    public static float lerp(float a, float b, float t, float c) {
        // Example: a 10, b 2, c 2 and t 0.5 give 8 * 0.5 + 2 = 6.
        return (a - b) * t + c;
    }

    public static String concat(String... parts) {
        final StringBuilder sb = new StringBuilder();
        // A null part is appended as the text null, and no parts give an empty string.
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
