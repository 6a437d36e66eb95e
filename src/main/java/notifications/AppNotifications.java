/*
 * Finds the app's display name and decides when it replaces a notification title.
 */
package notifications;

import android.content.Context;

public final class AppNotifications {
    private AppNotifications() {
    }

    /**
     * The application's label.
     */
    public static String getAppName(Context context) {
        // loadLabel can return styled text, and String.valueOf keeps only its characters.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The title to show, or null to keep the given one: an empty title gives way to the app name.
     */
    public static String resolveTitle(Context context, String title) {
        // Example: a null or empty title gives the app name, and any other title gives null.
        return title == null || title.isEmpty() ? getAppName(context) : null;
    }
}
