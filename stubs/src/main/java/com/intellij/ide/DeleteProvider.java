// Stand-in for the IDE platform's DeleteProvider: deletes what a data context selects.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.ActionUpdateThreadAware;
import com.intellij.openapi.actionSystem.DataContext;

public interface DeleteProvider extends ActionUpdateThreadAware {
  void deleteElement(DataContext dataContext);

  boolean canDeleteElement(DataContext dataContext);
}
