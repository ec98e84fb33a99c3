// Stand-in for the IDE platform's DarculaUIUtil: the line width used for drawing outlines.
package com.intellij.ide.ui.laf.darcula;

public final class DarculaUIUtil {
  public static final Value LW = new Value(1f);

  private DarculaUIUtil() {
  }

  public static final class Value {
    private final float value;

    public Value(float value) {
      this.value = value;
    }

    public float getFloat() {
      return value;
    }

    public int get() {
      return (int)value;
    }
  }
}
