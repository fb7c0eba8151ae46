/*
 * Walks from the runtime class up to, but not including, Object, reading each non-static,
 * non-synthetic field reflectively. The LinkedHashMap keeps declaration order with the subclass's
 * fields first. A null object gives null, not an empty map.
 */
package com.dorvafen.mfsdk.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object's instance fields, its own and its superclasses', as a name to value map.
 */
public class Object2map {

    public static Map<String, Object> objectToMap(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // When a subclass field hides a superclass field of the same name, the subclass
                // value wins because it is put first and the later one is skipped.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || map.containsKey(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    map.put(f.getName(), f.get(obj));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
