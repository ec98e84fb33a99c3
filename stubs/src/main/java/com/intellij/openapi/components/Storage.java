// Stand-in for the IDE platform's @Storage: the file a persistent component is stored in.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {
  String value() default "";

  String file() default "";

  boolean deprecated() default false;

  RoamingType roamingType() default RoamingType.DEFAULT;

  boolean exportable() default false;
}
