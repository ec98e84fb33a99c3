// Stand-in for the IDE platform's EdtNoGetDataProvider: a data provider that fills a DataSink.
package com.intellij.openapi.actionSystem;

import java.util.HashMap;
import java.util.Map;

@FunctionalInterface
public interface EdtNoGetDataProvider extends DataProvider {
  void dataSnapshot(DataSink sink);

  @Override
  default Object getData(String dataId) {
    Map<String, Object> values = new HashMap<>();
    dataSnapshot(new DataSink() {
      @Override
      public <T> void set(DataKey<T> key, T data) { values.put(key.getName(), data); }
    });
    return values.get(dataId);
  }
}
