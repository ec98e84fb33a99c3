// Stand-in for the IDE platform's XmlSerializer: reads a bean from the options of a stored XML element.
package com.intellij.util.xmlb;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Method;
import java.util.Map;

public final class XmlSerializer {
  private XmlSerializer() { }

  /**
   * A new bean of [beanClass] with each {@code <option name="..." value="..."/>} child of [element] set on the stored
   * property of that name (text, numbers, booleans and enum constants; options without a value are left out).
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <T> @NotNull T deserialize(@NotNull Element element, @NotNull Class<T> beanClass) {
    try {
      var constructor = beanClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      T bean = constructor.newInstance();
      Map<String, Method[]> properties = XmlSerializerUtil.properties(beanClass);
      for (Element option : element.getChildren("option")) {
        Method[] property = properties.get(option.getAttributeValue("name"));
        String text = option.getAttributeValue("value");
        if (property == null || text == null) continue;
        Class<?> type = property[1].getParameterTypes()[0];
        Object value;
        if (type == String.class) value = text;
        else if (type == boolean.class || type == Boolean.class) value = Boolean.parseBoolean(text);
        else if (type == int.class || type == Integer.class) value = Integer.parseInt(text);
        else if (type.isEnum()) value = Enum.valueOf((Class<Enum>)type, text);
        else continue;
        property[1].invoke(bean, value);
      }
      return bean;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot read " + beanClass.getName() + ": " + e, e);
    }
  }
}
