// Stand-in for the IDE platform's DialogWrapper: a non-modal holder of a dialog's center panel; with no screen, a host hook answers OK or Cancel.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final int CLOSE_EXIT_CODE = CANCEL_EXIT_CODE;
  public static final int NEXT_USER_EXIT_CODE = 2;

  private static volatile Predicate<DialogWrapper> ourHostAnswer = dialog -> false;

  /** The host's answer for a shown dialog: it may read and fill the center panel, then says whether OK is pressed. */
  public static void setHostAnswer(Predicate<DialogWrapper> answer) {
    ourHostAnswer = answer != null ? answer : dialog -> false;
  }

  private final Project myProject;
  private final Disposable myDisposable = Disposer.newDisposable("DialogWrapper");
  private String myTitle = "";
  private String myOKButtonText = "OK";
  private String myCancelButtonText = "Cancel";
  private boolean myOKActionEnabled = true;
  private boolean myModal = true;
  private JComponent myCenterPanel;
  private int myExitCode = CANCEL_EXIT_CODE;
  private boolean myDisposed;

  protected DialogWrapper(Project project) {
    this(project, true);
  }

  protected DialogWrapper(boolean canBeParent) {
    this(null, canBeParent);
  }

  protected DialogWrapper(Project project, boolean canBeParent) {
    myProject = project;
  }

  protected void init() {
    myCenterPanel = createCenterPanel();
  }

  protected abstract JComponent createCenterPanel();

  public JComponent getContentPanel() {
    return myCenterPanel;
  }

  public Project getProject() {
    return myProject;
  }

  public Disposable getDisposable() {
    return myDisposable;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public void setOKButtonText(String text) {
    myOKButtonText = text;
  }

  public void setCancelButtonText(String text) {
    myCancelButtonText = text;
  }

  public String getCancelButtonText() {
    return myCancelButtonText;
  }

  public boolean isOKActionEnabled() {
    return myOKActionEnabled;
  }

  public void setOKActionEnabled(boolean isEnabled) {
    myOKActionEnabled = isEnabled;
  }

  public boolean isModal() {
    return myModal;
  }

  public void setModal(boolean modal) {
    myModal = modal;
  }

  /**
   * Ignored here because no window exists; in the platform class setSize and pack size the dialog
   * window.
   */
  public void setSize(int width, int height) {
  }

  public void pack() {
  }

  protected String getHelpId() {
    return null;
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  /**
   * The text is dropped here; the platform class shows it in the dialog.
   */
  protected void setErrorText(String text) {
  }

  protected ValidationInfo doValidate() {
    return null;
  }

  protected List<ValidationInfo> doValidateAll() {
    List<ValidationInfo> result = new ArrayList<>();
    ValidationInfo info = doValidate();
    if (info != null) result.add(info);
    if (myCenterPanel instanceof DialogPanel panel) result.addAll(panel.validateAll());
    return result;
  }

  protected void doOKAction() {
    if (myCenterPanel instanceof DialogPanel panel) panel.apply();
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (!myDisposed) {
      myDisposed = true;
      dispose();
      Disposer.dispose(myDisposable);
    }
  }

  protected void dispose() {
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  public int getExitCode() {
    return myExitCode;
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  public void show() {
    showAndGet();
  }

  /**
   * Nothing is shown and the call returns at once; the platform class displays the dialog and
   * returns only after it closes. OK needs the host's yes, an enabled OK action and only warnings
   * among the validation results; an exception from any of these counts as Cancel.
   */
  public boolean showAndGet() {
    boolean ok;
    try {
      ok = ourHostAnswer.test(this) && isOKActionEnabled()
           && doValidateAll().stream().allMatch(info -> info.warning);
    }
    catch (RuntimeException e) {
      ok = false;
    }
    if (ok) {
      try {
        doOKAction();
      }
      catch (Exception e) {
        myExitCode = CANCEL_EXIT_CODE;
        return false;
      }
    }
    else {
      doCancelAction();
    }
    return isOK();
  }
}
