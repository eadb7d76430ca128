/*
 * Creates an object through the public constructor that matches the given parameter types.
 * Reflection exceptions reach the caller unchanged.
 */
package cn.jiguang.reflect;

import java.lang.reflect.InvocationTargetException;

public final class ReflectionHelper {

    public static <T> T newInstance(Class<T> clazz, Object[] args, Class<?>[] types)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        return clazz.getConstructor(types).newInstance(args);
    }
}
