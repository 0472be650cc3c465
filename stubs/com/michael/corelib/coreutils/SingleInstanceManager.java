// Small working replacement of the corelib library: one lazily made instance per class, initialised
// with the application context (made anew when the application context changes).
package com.michael.corelib.coreutils;

import android.content.Context;

import com.michael.corelib.config.CoreConfig;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class SingleInstanceManager {
    public interface SingleInstanceBase {
        void init(Context context);
    }

    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();
    private static Context instancesContext;

    public static synchronized <T extends SingleInstanceBase> T getSingleInstanceByClass(Class<T> cls) {
        if (instancesContext != CoreConfig.getContext()) {
            INSTANCES.clear();
            instancesContext = CoreConfig.getContext();
        }
        Object instance = INSTANCES.get(cls);
        if (instance == null) {
            try {
                Constructor<T> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                T created = constructor.newInstance();
                created.init(CoreConfig.getContext());
                instance = created;
                INSTANCES.put(cls, instance);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + cls.getName(), e);
            }
        }
        return cls.cast(instance);
    }
}
