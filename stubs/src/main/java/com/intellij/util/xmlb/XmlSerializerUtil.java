// Stand-in for the IDE platform's XmlSerializerUtil: copies the stored properties of one bean into another.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.OptionTag;
import com.intellij.util.xmlb.annotations.Transient;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() { }

  /** Sets each stored property of [to] to the value it has in [from]. */
  public static <T> void copyBean(@NotNull T from, @NotNull T to) {
    try {
      for (Method[] property : properties(from.getClass()).values()) property[1].invoke(to, property[0].invoke(from));
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The stored properties of a bean class: a public getter (getX/isX) with a setter of the same type, not marked
   * {@link Transient}; keyed by the name they are stored under ({@link OptionTag} or the property name), as {getter, setter}.
   */
  static @NotNull Map<String, Method[]> properties(@NotNull Class<?> beanClass) {
    Map<String, Method[]> result = new LinkedHashMap<>();
    for (Method getter : beanClass.getMethods()) {
      String name = getter.getName();
      if (getter.getParameterCount() != 0 || getter.getDeclaringClass() == Object.class) continue;
      String property;
      if (name.startsWith("get") && name.length() > 3) property = name.substring(3);
      else if (name.startsWith("is") && name.length() > 2 && getter.getReturnType() == boolean.class) property = name.substring(2);
      else continue;
      if (getter.isAnnotationPresent(Transient.class)) continue;
      Method setter;
      try {
        setter = beanClass.getMethod("set" + property, getter.getReturnType());
      }
      catch (NoSuchMethodException e) {
        continue;
      }
      OptionTag tag = getter.getAnnotation(OptionTag.class);
      String stored = tag != null && !tag.value().isEmpty() ? tag.value() : Character.toLowerCase(property.charAt(0)) + property.substring(1);
      result.put(stored, new Method[]{getter, setter});
    }
    return result;
  }
}
