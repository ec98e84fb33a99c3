// Stand-in for the IDE platform's CompletionContributor: calls the providers whose pattern accepts the position.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public abstract class CompletionContributor {
  private final List<Object[]> myProviders = new ArrayList<>();

  public final void extend(CompletionType type, @NotNull ElementPattern<? extends PsiElement> place,
                           @NotNull CompletionProvider<CompletionParameters> provider) {
    myProviders.add(new Object[]{type, place, provider});
  }

  @SuppressWarnings("unchecked")
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // Unlike the platform's contributor, this stub checks no progress cancellation between
    // providers and runs them in the order they were registered.
    for (Object[] entry : myProviders) {
      if (result.isStopped()) return;
      CompletionType type = (CompletionType)entry[0];
      if (type != null && type != parameters.getCompletionType()) continue;
      ProcessingContext context = new ProcessingContext();
      if (((ElementPattern<?>)entry[1]).accepts(parameters.getPosition(), context)) {
        ((CompletionProvider<CompletionParameters>)entry[2]).addCompletions(parameters, context, result);
      }
    }
  }

  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
  }
}
