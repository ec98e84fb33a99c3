// Stand-in for the IDE platform's PsiFileBase: a PSI file whose tree its language's parser builds from the text on first use.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiFileBase implements PsiFile {
  private final FileViewProvider myViewProvider;
  private final Language myLanguage;
  private CompositeElement myRoot;
  private PsiFile myOriginalFile;

  protected PsiFileBase(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  @Override
  public synchronized ASTNode getNode() {
    if (myRoot == null) {
      ASTNode root = buildTree(myViewProvider.getContents());
      if (root instanceof CompositeElement) {
        myRoot = (CompositeElement)root;
      }
      else {
        myRoot = new CompositeElement(root.getElementType());
        myRoot.addChild(root);
      }
      myRoot.setPsi(this);
    }
    return myRoot;
  }

  protected @NotNull ASTNode buildTree(@NotNull CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
    // Without a parser definition this stub falls back to one TEXT leaf under a file node; the
    // platform PsiFileBase rejects a language that has no parser definition when the file is
    // constructed.
    if (definition == null) {
      CompositeElement root = new CompositeElement(new com.intellij.psi.tree.IFileElementType(myLanguage));
      root.addChild(new LeafPsiElement(new com.intellij.psi.tree.IElementType("TEXT", myLanguage), text));
      return root;
    }
    com.intellij.openapi.project.Project project = getProject();
    PsiBuilderImpl builder = new PsiBuilderImpl(definition, definition.createLexer(project), text);
    return definition.createParser(project).parse(definition.getFileNodeType(), builder);
  }

  @Override
  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  @Override
  public @NotNull FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public PsiManager getManager() {
    return myViewProvider.getManager();
  }

  @Override
  public com.intellij.openapi.project.Project getProject() {
    PsiManager manager = getManager();
    return manager == null ? null : manager.getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public boolean isValid() {
    // Always true here; a platform file becomes invalid once its underlying file or view provider
    // goes away.
    return true;
  }

  @Override
  public @NotNull String getName() {
    return myViewProvider.getName();
  }

  @Override
  public @Nullable com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @Override
  public @Nullable PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public @Nullable PsiDirectory getContainingDirectory() {
    com.intellij.openapi.vfs.VirtualFile file = getVirtualFile();
    com.intellij.openapi.vfs.VirtualFile parent = file == null ? null : file.getParent();
    if (parent == null) return null;
    PsiManager manager = getManager();
    return (manager != null ? manager : PsiManager.getInstance(null)).findDirectory(parent);
  }

  @Override
  public @NotNull PsiFile getOriginalFile() {
    return myOriginalFile != null ? myOriginalFile : this;
  }

  public void setOriginalFile(@NotNull PsiFile originalFile) {
    myOriginalFile = originalFile.getOriginalFile();
  }

  @Override
  public @Nullable FileType getFileType() {
    return FileTypeManagerEx.getInstanceEx().findFileTypeByLanguage(myLanguage);
  }

  public boolean isContentsLoaded() {
    return true;
  }

  @Override
  public PsiFileBase copy() {
    com.intellij.lang.ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
    FileViewProvider provider = new FileViewProvider(getManager(), null, getName(), getText(), myLanguage);
    PsiFileBase copy = definition != null ? (PsiFileBase)definition.createFile(provider) : null;
    if (copy == null) throw new UnsupportedOperationException("no parser definition for " + myLanguage);
    copy.setOriginalFile(this);
    return copy;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
