/*
 * Base classes for editing a list of bindings behind a text field that shows the list as text
 * built by stringify. Opening a BindingsDialogBase copies the field's list into a
 * BindingsTableBase as clones. The user then adds, removes and edits rows. On OK, the dialog stops
 * any open cell edit, drops the empty rows and hands the rest back through setBindings, which
 * replaces the list, rebuilds the text and tells the change listeners. Subclasses supply row
 * creation, cloning, emptiness and deletability, plus columns built from the string, integer and
 * boolean column classes.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.BooleanTableCellEditor;
import com.intellij.ui.BooleanTableCellRenderer;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * A text field showing a list of bindings as command line text; the list itself is edited in a
 * {@link BindingsDialogBase} with a {@link BindingsTableBase}.
 */
public abstract class DockerBindingsFieldBase<T> extends TextFieldWithBrowseButton {
  /**
   * Never shared with callers: getBindings and setBindings both copy, so changes to either list
   * from outside do not reach the field.
   */
  private List<T> myBindings = new ArrayList<>();

  public @NotNull List<T> getBindings() {
    return new ArrayList<>(myBindings);
  }

  /**
   * @param notifyListeners whether the change listeners hear of the new list (the dialog does, a reset from the model does not)
   */
  public void setBindings(@NotNull List<? extends T> bindings, boolean notifyListeners) {
    myBindings = new ArrayList<>(bindings);
    // The text is rebuilt from the whole list, joined by single spaces; for example, if stringify
    // gives "a" and "b", the text is "a b".
    setText(stringifyAll(myBindings));
    if (notifyListeners) {
      ChangeEvent event = new ChangeEvent(this);
      // Every ChangeListener registered in the component's listener list is called, each with the
      // same event.
      for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
        listener.stateChanged(event);
      }
    }
  }

  public void addChangeListener(@NotNull ChangeListener listener) {
    listenerList.add(ChangeListener.class, listener);
  }

  protected abstract String stringify(@NotNull T binding);

  protected String stringifyAll(@NotNull List<T> list) {
    return stringifyAll(list, " ");
  }

  protected String stringifyAll(@NotNull List<T> list, @NotNull String separator) {
    return list.stream().map(this::stringify).collect(Collectors.joining(separator));
  }

  /**
   * Edits a copy of the field's bindings; OK writes the non-empty rows back to the field.
   */
  public static class BindingsDialogBase<T> extends DialogWrapper {
    private final DockerBindingsFieldBase<T> myField;
    private final BindingsTableBase<T> myTable;

    public BindingsDialogBase(@NotNull DockerBindingsFieldBase<T> field, @NotNull BindingsTableBase<T> table) {
      super(true);
      myField = field;
      myTable = table;
      // The table is filled before init() builds the panel, so the dialog opens showing the
      // current bindings.
      myTable.setValues(field.getBindings());
      init();
    }

    public void setEmptyText(String emptyText) {
      myTable.getTableView().getEmptyText().setText(emptyText);
    }

    @Override
    protected JComponent createCenterPanel() {
      return myTable.getComponent();
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      return myTable.getTableView();
    }

    @Override
    protected void doOKAction() {
      // Stopping the edit first commits any text still in an open cell editor to its row, so the
      // last typed value is part of what getElements returns.
      myTable.stopEditing();
      myField.setBindings(myTable.getElements(), true);
      super.doOKAction();
    }
  }

  /**
   * A table of bindings with add and remove buttons. The rows are clones, so the caller's objects
   * stay unchanged until it reads {@link #getElements()}.
   */
  public abstract static class BindingsTableBase<T> {
    private final TableView<T> myTableView;
    private final JComponent myComponent;

    protected BindingsTableBase() {
      // createListModel runs inside this constructor, before the subclass fields are initialized,
      // so it must not depend on them.
      myTableView = new TableView<>(createListModel());
      myTableView.setShowColumns(true);
      myComponent = ToolbarDecorator.createDecorator(myTableView)
        .setAddAction(button -> addNewElement())
        .setRemoveAction(button -> removeSelectedElements())
        .setRemoveActionUpdater(e -> {
          // The remove button is enabled only when a row is selected and every selected row may be
          // deleted.
          List<T> selection = myTableView.getSelectedObjects();
          return !selection.isEmpty() && selection.stream().allMatch(this::canDeleteElement);
        })
        .disableUpDownActions()
        .createPanel();
    }

    protected abstract ListTableModel<T> createListModel();

    protected abstract T createElement();

    protected abstract boolean isEmpty(T element);

    protected abstract T cloneElement(T variable);

    protected abstract boolean canDeleteElement(T selection);

    public @NotNull TableView<T> getTableView() {
      return myTableView;
    }

    public @NotNull JComponent getComponent() {
      return myComponent;
    }

    /**
     * Each value is cloned so that edits change the clone; on OK, getElements returns these
     * clones, not the objects passed in.
     */
    public void setValues(@NotNull List<? extends T> values) {
      List<T> rows = new ArrayList<>();
      for (T value : values) {
        rows.add(cloneElement(value));
      }
      myTableView.getListTableModel().setItems(rows);
    }

    /**
     * The rows as edited, without the rows left empty.
     */
    public @NotNull List<T> getElements() {
      List<T> result = new ArrayList<>();
      for (T element : myTableView.getItems()) {
        // What counts as empty is up to the subclass; for example, a row added with the add button
        // and never filled in.
        if (!isEmpty(element)) result.add(element);
      }
      return result;
    }

    public void stopEditing() {
      TableCellEditor editor = myTableView.getCellEditor();
      if (editor != null) editor.stopCellEditing();
    }

    private void addNewElement() {
      // Any open edit is finished first so that its value is kept when the model changes.
      stopEditing();
      ListTableModel<T> model = myTableView.getListTableModel();
      model.addRow(createElement());
      // The new row is last in the model, and converting it to a view index keeps the selection
      // right if the table is sorted; editing column 0 lets the user type at once.
      int row = myTableView.convertRowIndexToView(model.getRowCount() - 1);
      myTableView.setRowSelectionInterval(row, row);
      myTableView.editCellAt(row, 0);
    }

    private void removeSelectedElements() {
      stopEditing();
      ListTableModel<T> model = myTableView.getListTableModel();
      // The deletability check is repeated for each row, and each removal looks the row up again
      // with indexOf, because earlier removals shift the indices.
      for (T element : myTableView.getSelectedObjects()) {
        if (canDeleteElement(element)) model.removeRow(model.indexOf(element));
      }
    }

    /**
     * An editor that lets the cell take one of the given values only.
     */
    protected static AbstractTableCellEditor newComboEditor(String... values) {
      return new AbstractTableCellEditor() {
        // One combo box serves every cell this editor edits; each time, the cell's current value
        // is selected so the box starts from it.
        private final JComboBox<String> myComboBox = new JComboBox<>(values);

        @Override
        public Object getCellEditorValue() {
          return myComboBox.getSelectedItem();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
          myComboBox.setSelectedItem(value);
          return myComboBox;
        }
      };
    }

    /**
     * A text column: every cell is editable and the text goes to the setter as typed.
     */
    public static class StringColumnBase<T> extends ColumnInfo<T, String> {
      private final Function<? super T, String> myGetter;
      private final BiConsumer<? super T, String> mySetter;

      public StringColumnBase(String name, Function<? super T, String> getter, BiConsumer<? super T, String> setter) {
        super(name);
        myGetter = getter;
        mySetter = setter;
      }

      @Override
      public String valueOf(T item) {
        return myGetter.apply(item);
      }

      @Override
      public void setValue(T item, String value) {
        mySetter.accept(item, value);
      }

      @Override
      public boolean isCellEditable(T item) {
        return true;
      }
    }

    /**
     * A number shown as text. A blank cell sets null where the column is nullable, and is ignored
     * otherwise, as is text that is not a number.
     */
    public static class IntegerColumnBase<T> extends ColumnInfo<T, String> {
      private final Function<? super T, Integer> myGetter;
      private final BiConsumer<? super T, Integer> mySetter;
      private final boolean myNullable;

      /**
       * Columns made with this constructor are nullable.
       */
      public IntegerColumnBase(String name, Function<? super T, Integer> getter, BiConsumer<? super T, Integer> setter) {
        this(name, getter, setter, true);
      }

      public IntegerColumnBase(String name, Function<? super T, Integer> getter, BiConsumer<? super T, Integer> setter, boolean nullable) {
        super(name);
        myGetter = getter;
        mySetter = setter;
        myNullable = nullable;
      }

      @Override
      public String valueOf(T item) {
        Integer value = myGetter.apply(item);
        return value == null ? "" : value.toString();
      }

      @Override
      public void setValue(T item, String value) {
        // For example, " 12 " is trimmed and sets 12; an empty or null value sets null only if the
        // column is nullable; "12a", or a number beyond the int range, throws
        // NumberFormatException and leaves the value unchanged.
        String text = value == null ? "" : value.trim();
        if (text.isEmpty()) {
          if (myNullable) mySetter.accept(item, null);
          return;
        }
        try {
          mySetter.accept(item, Integer.parseInt(text));
        }
        catch (NumberFormatException ignored) {
        }
      }

      @Override
      public boolean isCellEditable(T item) {
        return true;
      }
    }

    public static class BooleanColumnBase<T> extends ColumnInfo<T, Boolean> {
      /**
       * One renderer instance is shared by every boolean column and row, while getEditor creates a
       * new editor on each call.
       */
      private static final TableCellRenderer RENDERER = new BooleanTableCellRenderer();

      private final Function<? super T, Boolean> myGetter;
      private final BiConsumer<? super T, Boolean> mySetter;

      public BooleanColumnBase(String name, Function<? super T, Boolean> getter, BiConsumer<? super T, Boolean> setter) {
        super(name);
        myGetter = getter;
        mySetter = setter;
      }

      @Override
      public Boolean valueOf(T item) {
        return myGetter.apply(item);
      }

      @Override
      public void setValue(T item, Boolean value) {
        // A null from the editor is stored as false, so the setter never receives null.
        mySetter.accept(item, Boolean.TRUE.equals(value));
      }

      @Override
      public boolean isCellEditable(T item) {
        return true;
      }

      @Override
      public Class<?> getColumnClass() {
        return Boolean.class;
      }

      @Override
      public TableCellRenderer getRenderer(T item) {
        return RENDERER;
      }

      @Override
      public TableCellEditor getEditor(T item) {
        return new BooleanTableCellEditor();
      }
    }
  }
}
