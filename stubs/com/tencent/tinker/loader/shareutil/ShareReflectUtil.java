// Stand-in for the Tencent Tinker SDK, which no registry serves: only the members this app calls.
package com.tencent.tinker.loader.shareutil;

import java.lang.reflect.Field;

public class ShareReflectUtil {
	/**
	 * Finds a field declared by the object's class or one of its superclasses, made accessible.
	 */
	public static Field findField(Object instance, String name) throws NoSuchFieldException {
		for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
	}
}
