package com.zaltatro.common.diagnostic;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes hidden fields and calls hidden static methods of framework classes. Fields and
 * methods are looked up in the class and then its superclasses, and made accessible.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /** The field named name, declared by cls or one of its superclasses. */
    public static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + cls);
    }

    /** The value of target's field name; throws when there is no such field. */
    public static Object getField(Object target, String name)
            throws NoSuchFieldException, IllegalAccessException {
        return findField(target.getClass(), name).get(target);
    }

    /** The value of target's field name, or null when target is null or has no such field. */
    public static Object getFieldValue(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            return getField(target, name);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setFieldValue(Object target, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        findField(target.getClass(), name).set(target, value);
    }

    /** Every non-static field of cls and its superclasses, the class's own first. */
    public static List<Field> getAllFields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Calls the static method name of cls with args (null for none). The method is picked by name
     * and argument count, so an overloaded name takes the first match.
     */
    public static Object invokeMethod(Class<?> cls, String name, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        int count = args == null ? 0 : args.length;
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == count) {
                    method.setAccessible(true);
                    return method.invoke(null, args == null ? new Object[0] : args);
                }
            }
        }
        throw new NoSuchMethodException(name + " in " + cls);
    }
}
