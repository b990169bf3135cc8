/*
 * Stand-in for xUtils' ViewUtils (xUtils is not served): inject(handler, view) fills the handler's
 * @ViewInject fields with the views of that id found under view; ids the view does not hold are skipped.
 */
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Object handler, View view) {
		for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View found = inject == null ? null : view.findViewById(inject.value());
				if (found == null)
					continue;
				try {
					field.setAccessible(true);
					field.set(handler, found);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
