// Stand-in for WorkManager's SystemForegroundService (androidx.work), which is not served as a
// jar: a plain Service with only what FlingTask calls (startForeground, inherited from Service).
package androidx.work.impl.foreground;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
