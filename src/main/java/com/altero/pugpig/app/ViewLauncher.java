package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Starts a screen of the given class and hands the created instance to its onLoad callback.
 */
public class ViewLauncher<T extends Activity> {

    public interface OnLoad<T> {
        void run(T controller);
    }

    private static final String EXTRA_LAUNCHER_ID = "ViewLauncher.id";
    /**
     * Entries are never removed here, so a recreated screen finds its launcher and runs the
     * callback again.
     */
    private static final HashMap<Integer, ViewLauncher<?>> pending = new HashMap<>();
    private static int nextId = 1;

    private final Class<T> controllerClass;
    private OnLoad<T> onLoad;

    private ViewLauncher(Class<T> controllerClass) {
        this.controllerClass = controllerClass;
    }

    public static <T extends Activity> ViewLauncher<T> launcherForClass(Class<T> controllerClass) {
        return new ViewLauncher<>(controllerClass);
    }

    /**
     * The callback is read when the screen is created, so set it before presenting.
     */
    public void onLoad(OnLoad<T> onLoad) {
        this.onLoad = onLoad;
    }

    void launchFrom(Activity activity) {
        // Ids start at 1, so 0, the default from getIntExtra, means the screen was not started by
        // a launcher.
        int id = nextId++;
        pending.put(id, this);
        activity.startActivity(new Intent(activity, controllerClass).putExtra(EXTRA_LAUNCHER_ID, id));
    }

    /**
     * Called by each screen once it is created, again when it is recreated; runs the callback of
     * the launcher that started it.
     */
    @SuppressWarnings("unchecked")
    static void loaded(Activity controller) {
        ViewLauncher<?> launcher = pending.get(controller.getIntent().getIntExtra(EXTRA_LAUNCHER_ID, 0));
        // A screen started any other way, or a launcher with no callback, runs nothing.
        if (launcher != null && launcher.onLoad != null) {
            ((OnLoad<Activity>) launcher.onLoad).run(controller);
        }
    }
}
