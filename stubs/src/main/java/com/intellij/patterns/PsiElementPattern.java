// Stand-in for the IDE platform's PsiElementPattern: a PSI element pattern made of a class and a list of conditions.
package com.intellij.patterns;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ProcessingContext;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> myClass;
  private final List<BiPredicate<PsiElement, ProcessingContext>> myConditions;

  protected PsiElementPattern(@NotNull Class<T> aClass, @NotNull List<BiPredicate<PsiElement, ProcessingContext>> conditions) {
    myClass = aClass;
    myConditions = conditions;
  }

  protected abstract @NotNull Self create(@NotNull Class<T> aClass, @NotNull List<BiPredicate<PsiElement, ProcessingContext>> conditions);

  private Self withCondition(BiPredicate<PsiElement, ProcessingContext> condition) {
    List<BiPredicate<PsiElement, ProcessingContext>> conditions = new ArrayList<>(myConditions);
    conditions.add(condition);
    return create(myClass, conditions);
  }

  @Override
  public boolean accepts(@Nullable Object o) {
    return accepts(o, new ProcessingContext());
  }

  @Override
  public boolean accepts(@Nullable Object o, ProcessingContext context) {
    if (!myClass.isInstance(o)) return false;
    PsiElement element = (PsiElement)o;
    for (BiPredicate<PsiElement, ProcessingContext> condition : myConditions) {
      if (!condition.test(element, context)) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public @NotNull Self with(@NotNull PatternCondition<? super T> condition) {
    return withCondition((element, context) -> ((PatternCondition<Object>)condition).accepts(element, context));
  }

  public @NotNull Self withParent(@NotNull Class<? extends PsiElement> aClass) {
    return withSuperParent(1, aClass);
  }

  public @NotNull Self withParent(@NotNull ElementPattern<?> pattern) {
    return withSuperParent(1, pattern);
  }

  public @NotNull Self withSuperParent(int level, @NotNull Class<? extends PsiElement> aClass) {
    return withCondition((element, context) -> aClass.isInstance(superParent(element, level)));
  }

  public @NotNull Self withSuperParent(int level, @NotNull ElementPattern<?> pattern) {
    return withCondition((element, context) -> {
      PsiElement parent = superParent(element, level);
      return parent != null && pattern.accepts(parent, context);
    });
  }

  public @NotNull Self withLanguage(@NotNull Language language) {
    return withCondition((element, context) -> element.getLanguage() == language);
  }

  public @NotNull Self withElementType(@NotNull IElementType type) {
    return withCondition((element, context) -> {
      ASTNode node = element.getNode();
      return node != null && node.getElementType() == type;
    });
  }

  public @NotNull Self withElementType(@NotNull TokenSet types) {
    return withCondition((element, context) -> {
      ASTNode node = element.getNode();
      return node != null && types.contains(node.getElementType());
    });
  }

  public @NotNull Self and(@NotNull ElementPattern<?> pattern) {
    return withCondition((element, context) -> pattern.accepts(element, context));
  }

  public @NotNull Self andOr(ElementPattern<?> @NotNull ... patterns) {
    return withCondition((element, context) -> {
      for (ElementPattern<?> pattern : patterns) {
        if (pattern.accepts(element, context)) return true;
      }
      return false;
    });
  }

  /**
   * This climbs by getParent and gives null above any PsiFile, while the platform's pattern climbs
   * by getContext and so can go past a file that has a context.
   */
  private static @Nullable PsiElement superParent(PsiElement element, int level) {
    PsiElement current = element;
    for (int i = 0; i < level && current != null; i++) {
      current = current instanceof PsiFile ? null : current.getParent();
    }
    return current;
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(@NotNull Class<T> aClass) {
      this(aClass, new ArrayList<>());
    }

    private Capture(@NotNull Class<T> aClass, @NotNull List<BiPredicate<PsiElement, ProcessingContext>> conditions) {
      super(aClass, conditions);
    }

    @Override
    protected @NotNull Capture<T> create(@NotNull Class<T> aClass, @NotNull List<BiPredicate<PsiElement, ProcessingContext>> conditions) {
      return new Capture<>(aClass, conditions);
    }
  }
}
