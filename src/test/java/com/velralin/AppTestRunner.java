/*
 * Robolectric runner that switches on content provider installation before each test. After each
 * test it resets the app's singletons and statics by reflection, through the test's sandbox class
 * loader, so no state carries into the next test. Firebase Database's instance also has its poller
 * thread interrupted before the instance is dropped.
 */
package com.velralin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host. Like Android, it creates the manifest's content providers
 * (FirebaseInitProvider, FileProvider) before Application.onCreate: Robolectric 4.18.1 has that step but
 * leaves it switched off. And each test is a new app process: the singletons that a process would
 * start without are cleared after each test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * Each entry is a class name and the name of one of its static fields, which is set to null
     * after each test.
     */
    private static final String[][] SINGLETONS = {
            {"com.velralin.util.Pref", "uniqInstance"},
            {"com.velralin.networkcalls.RetrofitClient", "uniqInstance"},
            {"com.velralin.networkcalls.RetrofitClient", "retrofit"},
            {"com.velralin.util.CTEProgress", "uniqInstance"},
            {"com.velralin.notifications.RefreshDataNotify", "listener"},
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The install switch is reached reflectively, by method name, on the sandbox's environment
        // object.
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The switch has to be set before super.beforeTest starts the application, so that the
        // providers exist by then.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        // App classes are loaded by the sandbox's own class loader, so fields must be looked up
        // through the test class's loader and not through this runner's.
        ClassLoader app = bootstrappedMethod.getDeclaringClass().getClassLoader();
        try {
            for (String[] singleton : SINGLETONS) {
                field(app, singleton[0], singleton[1]).set(null, null);
            }
            // Counters and filter statics go back to their starting values, such as 0 or an empty
            // string, instead of null.
            field(app, "com.velralin.App_cte", "firebaseDBCount").set(null, 0);
            field(app, "com.velralin.home.HomePager", "tabpos").set(null, 0);
            field(app, "com.velralin.home.FR_Active", "filterData").set(null, "");
            Field database = field(app, "com.google.firebase.database.FirebaseDatabase", "instance");
            Object instance = database.get(null);
            // Only a database created during the test has a poller to stop.
            if (instance != null) {
                Field poller = instance.getClass().getDeclaredField("poller");
                poller.setAccessible(true);
                // The poller thread is interrupted so it is asked to stop before the instance is
                // dropped and the next test creates its own.
                Thread thread = (Thread) poller.get(instance);
                if (thread != null) {
                    thread.interrupt();
                }
                database.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing class or field stops the run instead of silently leaving stale state.
            throw new IllegalStateException(e);
        }
    }

    private static Field field(ClassLoader loader, String className, String name) throws ReflectiveOperationException {
        // Passing false loads the class without running its static initialisers.
        Field field = Class.forName(className, false, loader).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
