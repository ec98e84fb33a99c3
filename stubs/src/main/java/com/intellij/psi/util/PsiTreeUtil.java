// Stand-in for the IDE platform's PsiTreeUtil: look-ups of children, parents, siblings and leaves in a PSI tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    if (element == null) return null;
    // Given a PsiFile with strict set, this stub moves on to the file's directory and keeps
    // searching, while the platform returns null at once.
    PsiElement current = strict ? element.getParent() : element;
    while (current != null) {
      if (aClass.isInstance(current)) return aClass.cast(current);
      if (current instanceof PsiFile) return null;
      current = current.getParent();
    }
    return null;
  }

  @SafeVarargs
  public static @Nullable PsiElement getParentOfType(@Nullable PsiElement element, @NotNull Class<? extends PsiElement>... classes) {
    // Here too a PsiFile argument leads on to its directory, where the platform returns null at
    // once.
    PsiElement current = element == null ? null : element.getParent();
    while (current != null) {
      for (Class<? extends PsiElement> aClass : classes) {
        if (aClass.isInstance(current)) return current;
      }
      if (current instanceof PsiFile) return null;
      current = current.getParent();
    }
    return null;
  }

  public static boolean isAncestor(@Nullable PsiElement ancestor, @NotNull PsiElement element, boolean strict) {
    if (ancestor == null) return false;
    // This compares by identity and climbs only by getParent, while the platform compares with
    // equals and, unless the ancestor is a file or directory, goes from a PsiFile to its context
    // rather than to its directory.
    for (PsiElement current = strict ? element.getParent() : element; current != null; current = current.getParent()) {
      if (current == ancestor) return true;
    }
    return false;
  }

  public static <T extends PsiElement> @Nullable T getChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static <T extends PsiElement> @NotNull List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T @Nullable [] getChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    List<T> list = getChildrenOfTypeAsList(element, aClass);
    return list.isEmpty() ? null : list.toArray((T[])Array.newInstance(aClass, list.size()));
  }

  public static <T extends PsiElement> @Nullable T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
      T found = findChildOfType(child, aClass);
      if (found != null) return found;
    }
    return null;
  }

  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfType(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    collect(element, aClass, result);
    return result;
  }

  private static <T extends PsiElement> void collect(@Nullable PsiElement element, Class<? extends T> aClass, List<T> result) {
    if (element == null) return;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
      collect(child, aClass, result);
    }
  }

  public static <T extends PsiElement> @Nullable T getNextSiblingOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement next = element.getNextSibling(); next != null; next = next.getNextSibling()) {
      if (aClass.isInstance(next)) return aClass.cast(next);
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getPrevSiblingOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement prev = element.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      if (aClass.isInstance(prev)) return aClass.cast(prev);
    }
    return null;
  }

  public static @NotNull PsiElement getDeepestFirst(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current.getFirstChild() != null) current = current.getFirstChild();
    return current;
  }

  public static @NotNull PsiElement getDeepestLast(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current.getLastChild() != null) current = current.getLastChild();
    return current;
  }

  public static @Nullable PsiElement nextLeaf(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current != null && current.getNextSibling() == null) {
      if (current instanceof PsiFile) return null;
      current = current.getParent();
    }
    return current == null ? null : getDeepestFirst(current.getNextSibling());
  }

  public static @Nullable PsiElement prevLeaf(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current != null && current.getPrevSibling() == null) {
      if (current instanceof PsiFile) return null;
      current = current.getParent();
    }
    return current == null ? null : getDeepestLast(current.getPrevSibling());
  }

  public static boolean hasErrorElements(@NotNull PsiElement element) {
    if (element instanceof PsiErrorElement) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (hasErrorElements(child)) return true;
    }
    return false;
  }

  public static <T extends PsiElement> @Nullable T findElementOfClassAtOffset(@NotNull PsiFile file, int offset, @NotNull Class<T> aClass, boolean strictStart) {
    PsiElement element = file.findElementAt(offset);
    T result = getParentOfType(element, aClass, false);
    if (result == null || strictStart && result.getTextRange().getStartOffset() != offset) return null;
    return result;
  }

  public static <T extends PsiElement> @NotNull T findSameElementInCopy(@NotNull T element, @NotNull PsiFile copy) {
    List<Integer> path = new ArrayList<>();
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      int index = 0;
      for (PsiElement prev = current.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) index++;
      path.add(0, index);
      current = current.getParent();
    }
    PsiElement target = copy;
    for (int index : path) {
      PsiElement child = target.getFirstChild();
      for (int i = 0; i < index && child != null; i++) child = child.getNextSibling();
      if (child == null) throw new IllegalStateException("No copy of " + element + " in " + copy);
      target = child;
    }
    @SuppressWarnings("unchecked") T result = (T)target;
    return result;
  }
}
