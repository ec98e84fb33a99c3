// Stand-in for the IDE platform's DynamicBundle: reads a plug-in's .properties bundle and formats {0}-style arguments; a missing bundle or key gives the key itself.
package com.intellij;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public class DynamicBundle {
  private final String myPathToBundle;
  private final ClassLoader myLoader;
  private volatile ResourceBundle myBundle;

  public DynamicBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
    myLoader = bundleClass.getClassLoader();
  }

  protected DynamicBundle(@NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
    myLoader = DynamicBundle.class.getClassLoader();
  }

  public static @NotNull ResourceBundle getBundle(@NotNull String pathToBundle, @NotNull Class<?> bundleClass) {
    return new KeyFallbackBundle(load(pathToBundle, bundleClass.getClassLoader()));
  }

  private static @Nullable ResourceBundle load(@NotNull String path, ClassLoader loader) {
    try {
      return ResourceBundle.getBundle(path.replace('/', '.'), Locale.getDefault(), loader);
    }
    catch (MissingResourceException e) {
      // A missing bundle gives null here instead of the MissingResourceException that
      // ResourceBundle.getBundle throws, so every message of that bundle becomes its key.
      return null;
    }
  }

  private @Nullable ResourceBundle bundle() {
    ResourceBundle bundle = myBundle;
    if (bundle == null) {
      bundle = load(myPathToBundle, myLoader);
      myBundle = bundle;
    }
    return bundle;
  }

  public boolean containsKey(@NotNull String key) {
    ResourceBundle bundle = bundle();
    return bundle != null && bundle.containsKey(key);
  }

  public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
    ResourceBundle bundle = bundle();
    String value = bundle != null && bundle.containsKey(key) ? bundle.getString(key) : key;
    return format(value, params);
  }

  public @NotNull Supplier<@NotNull String> getLazyMessage(@NotNull String key, Object @NotNull ... params) {
    return () -> getMessage(key, params);
  }

  public static @NotNull String format(@NotNull String value, Object @NotNull ... params) {
    if (params.length == 0) return value;
    try {
      return MessageFormat.format(value, params);
    }
    catch (IllegalArgumentException e) {
      return value;
    }
  }

  private static final class KeyFallbackBundle extends ResourceBundle {
    private final ResourceBundle myDelegate;

    KeyFallbackBundle(@Nullable ResourceBundle delegate) {
      myDelegate = delegate;
    }

    @Override
    protected Object handleGetObject(@NotNull String key) {
      // A missing key yields the key itself, where a plain ResourceBundle throws
      // MissingResourceException.
      return myDelegate != null && myDelegate.containsKey(key) ? myDelegate.getObject(key) : key;
    }

    @Override
    public @NotNull Enumeration<String> getKeys() {
      return myDelegate != null ? myDelegate.getKeys() : Collections.emptyEnumeration();
    }
  }
}
