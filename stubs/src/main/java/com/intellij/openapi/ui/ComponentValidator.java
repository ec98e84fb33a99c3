// Stand-in for the IDE platform's ComponentValidator: keeps a component's current ValidationInfo and recomputes it on request.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class ComponentValidator {
  private static final String PROPERTY = "ComponentValidator";

  public static final Function<JComponent, JComponent> CWBB_PROVIDER =
    c -> c instanceof ComponentWithBrowseButton<?> cwbb ? cwbb.getChildComponent() : c;

  private final Disposable myParentDisposable;
  private Supplier<? extends ValidationInfo> myValidator;
  private Function<? super JComponent, ? extends JComponent> myOutlineProvider = Function.identity();
  private ValidationInfo myValidationInfo;
  private boolean myEnabled = true;

  public ComponentValidator(Disposable parentDisposable) {
    myParentDisposable = parentDisposable;
  }

  public static Optional<ComponentValidator> getInstance(JComponent component) {
    return Optional.ofNullable((ComponentValidator)component.getClientProperty(PROPERTY));
  }

  public ComponentValidator withValidator(Supplier<? extends ValidationInfo> validator) {
    myValidator = validator;
    return this;
  }

  public ComponentValidator withOutlineProvider(Function<? super JComponent, ? extends JComponent> outlineProvider) {
    myOutlineProvider = outlineProvider;
    return this;
  }

  public ComponentValidator installOn(JComponent component) {
    component.putClientProperty(PROPERTY, this);
    return this;
  }

  /**
   * Registers nothing here, so losing focus never triggers revalidate; the platform class
   * revalidates when the component loses focus.
   */
  public ComponentValidator andStartOnFocusLost() {
    return this;
  }

  public ComponentValidator enableValidation() {
    myEnabled = true;
    return this;
  }

  public void revalidate() {
    if (myValidator != null && myEnabled) {
      updateInfo(myValidator.get());
    }
  }

  /**
   * Only stores the info here; the platform class also outlines the component and shows the
   * message.
   */
  public void updateInfo(ValidationInfo info) {
    myValidationInfo = info;
  }

  public ValidationInfo getValidationInfo() {
    return myValidationInfo;
  }
}
