// Stand-in for the IDE platform's ThrowableConsumer: a consumer that may throw.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableConsumer<Data, E extends Throwable> {
  void consume(Data data) throws E;
}
