// Stand-in for the native engine: the shadows beside this file record each native call here, with
// its arguments, instead of running the engine. Tests and the start read the record.
package com.e1c.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {
    /**
     * Each call as its native's name followed by its arguments.
     */
    public static final List<Object[]> calls = new ArrayList<>();

    /**
     * While set, PushNotificationService.NativeFake throws as it does when no engine is loaded.
     */
    public static boolean absent;

    private Engine() {
    }

    public static void record(String name, Object... args) {
        final Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    /**
     * The arguments of each recorded call of the named native, in order.
     */
    public static List<Object[]> calls(String name) {
        final List<Object[]> result = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                result.add(Arrays.copyOfRange(call, 1, call.length));
            }
        }
        return result;
    }
}
