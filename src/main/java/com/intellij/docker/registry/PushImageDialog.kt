/*
 * Shows a dialog that asks where to push a Docker image (registry, namespace, repository and tag)
 * and writes the accepted choice into a DockerRepositoryModel. The entry function picks a starting
 * registry, removes the domain from the image name, and opens the dialog. Changing the registry
 * loads its namespaces asynchronously. Picking a namespace loads its repositories, and editing the
 * repository cuts the tag list down to the current tag. Two volatile flags make the list renderers
 * show a spinner while a load is pending, and OK copies the selections into the model and
 * remembers the registry for the project.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.registry.model.fullPath
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.exceptionallyAsyncOnEdt
import com.intellij.docker.utils.thenApplyAsyncOnEdt
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.docker.view.registry.node.DockerNamespaceNode
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.ClientProperty
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.MutableCollectionComboBoxModel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import java.util.function.Function
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.text.JTextComponent
import javax.swing.event.DocumentEvent

/**
 * Project user data holding the registry last accepted with OK; it is read only when no configured
 * registry matches the image name.
 */
private val LAST_SELECTED_REGISTRY_CONFIG_KEY = Key.create<DockerRegistryConfiguration>("Docker.PushImage.LastSelectedRegistry")

/**
 * Asks where to push the image [imageName] ("repository:tag", with or without registry domain). The
 * registry offered first is the one the name belongs to, else the one chosen last in this project.
 * Returns null when the dialog is cancelled.
 */
internal fun showPushImageDialog(imageName: String, project: Project): DockerRepositoryModel? {
  val repoTag = DockerRepoTag.fromString(imageName)
  val registries = DockerRegistryManager.getInstance().registries
  // A registry matching the image name wins; the remembered one is used only while it is still
  // among the configured registries; otherwise the result is null.
  val registry = registries.firstOrNull { it.mayContainTag(repoTag) }
                 ?: project.getUserData(LAST_SELECTED_REGISTRY_CONFIG_KEY)?.takeIf { it in registries }
  // The domain is left out, so the image goes under the chosen registry's address.
  val imageBody = listOfNotNull(repoTag.namespace, repoTag.repository).joinToString("/")
  val model = DockerRepositoryModel()
  // The model is filled only in doOKAction, so it is returned only when the dialog reports OK.
  return if (PushImageDialog(registry, imageBody, repoTag.tagNotNull, model, project).showAndGet()) model else null
}

private class PushImageDialog(
  registry: DockerRegistryConfiguration?,
  private val imageBody: String,
  imageTag: String,
  private val model: DockerRepositoryModel,
  private val project: Project
) : DialogWrapper(project, false) {

  /**
   * Typed as Any because items are namespace nodes from the provider, while an editable combo may
   * also hold plain typed text.
   */
  private val myNamespacesModel = MutableCollectionComboBoxModel<Any>()
  private val myImagesModel = UniqueElementsComboBoxModel<String>()
  private val myTagsModel = UniqueElementsComboBoxModel<String>()
  private val myPushableRegistries = DockerRegistryManager.getInstance().registries
  private val myRegistrySelectionEditor = RegistrySelectionEditor(myPushableRegistries, registry)

  /**
   * Set true while namespaces are loading; the namespace renderer reads it through its Supplier to
   * decide whether to draw the spinner.
   */
  @Volatile
  private var myWaitForNamespaces = false

  @Volatile
  private var myWaitForImages = false

  /**
   * init() builds the center panel, which already runs onRegistryChanged, so the tag and fallback
   * image are added after that first pass.
   */
  init {
    init()
    title = DockerBundle.message("configurable.PushImageConfigurable.display.name")
    myTagsModel.addItem(imageTag)

    // onRegistryChanged returns early when no registry is selected, so nothing else would put the
    // image body into the repository list.
    if (registry == null) {
      myImagesModel.addItem(imageBody)
    }
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      var namespacesComboBox: ComboBox<Any>? = null

      // Clears both lists and locks namespace editing until the provider's answer arrives on the
      // EDT.
      fun onRegistryChanged() {
        val registryConfiguration = myRegistrySelectionEditor.selectedAccount ?: return
        myNamespacesModel.removeAll()
        myImagesModel.removeAll()
        val provider = DockerRegistryProvider.getProvider(registryConfiguration)
        namespacesComboBox?.let { it.isEditable = false }
        myWaitForNamespaces = true
        provider.getNamespacesFor(registryConfiguration).thenApplyAsyncOnEdt { result ->
          var namespaceToSelect: Any? = null
          // No namespaces means the user has to type one, so the combo is made editable again.
          if (result.isEmpty()) {
            namespacesComboBox?.let { it.isEditable = true }
          }
          else {
            result.forEach {
              // Example: body "team/app" and namespace "team" select that namespace and offer
              // "app". If several namespaces match, the last one in the result is selected.
              if (imageBody.startsWith(it.namespace.name)) {
                namespaceToSelect = it
                myImagesModel.addItem(imageBody.removePrefix(it.namespace.name + "/"))
              }
              myNamespacesModel.addItem(it)
            }
          }
          if (namespaceToSelect != null) {
            // Changing the selection makes the combo fire its action listener, which starts
            // loading that namespace's repositories.
            myNamespacesModel.selectedItem = namespaceToSelect
          }
          else {
            // Without a matching namespace, the whole body is offered as the repository.
            myImagesModel.addItem(imageBody)
          }
          myWaitForNamespaces = false
          pack()
        }.exceptionallyAsyncOnEdt {
          myImagesModel.addItem(imageBody)
          namespacesComboBox?.let { it.isEditable = true }
          myWaitForNamespaces = false
        }
      }

      // Every later registry change in the editor reruns the namespace load.
      myRegistrySelectionEditor.setAccountSelectionListener { onRegistryChanged() }
      myRegistrySelectionEditor.addRegistrySelectionEditor(this, project)

      // Declared ahead of the namespace row because that row's listener refers to it; it stays
      // null until the repository row is built.
      var imageComboBox: ComboBox<String>? = null

      row(DockerBundle.message("configurable.PushImageConfigurable.namespace.text")) {
        namespacesComboBox = comboBox(myNamespacesModel, MyListCellRenderer<Any> ({ myWaitForNamespaces }, {
          (it as? DockerNamespaceNode)?.namespace?.fullPath ?: it.toString()
        }))
          .align(Align.FILL)
          .applyToComponent {
            isEditable = true
            ComboboxSpeedSearch.installSpeedSearch(this) {
              (it as? DockerNamespaceNode)?.namespace?.fullPath ?: it.toString()
            }

            // Lets the AnimatedIcon drawn by the renderer actually animate inside the combo.
            ClientProperty.put(this, AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
            // Reload the repositories whenever a namespace is picked, keeping the current repository text
            addActionListener {
              (myNamespacesModel.selectedItem as? DockerNamespaceNode)?.let { namespace ->
                val lastSelected = myImagesModel.selected
                myImagesModel.removeAll()
                if (lastSelected != null) {
                  myImagesModel.addItem(lastSelected)
                  myImagesModel.selectedItem = lastSelected
                }
                imageComboBox?.let { it.isEditable = false }
                myWaitForImages = true
                namespace.getRepositoryNodesPromise().thenApplyAsyncOnEdt {
                  for (n in it) {
                    val name = n.repository.name
                    myImagesModel.addItem(name)
                  }
                  imageComboBox?.let { it.isEditable = true }
                  myWaitForImages = false
                  pack()
                }.exceptionallyAsyncOnEdt {
                  imageComboBox?.let { it.isEditable = true }
                  myWaitForImages = false
                }
              }
            }
          }.component
      }

      row(DockerBundle.message("configurable.PushImageConfigurable.repository.text")) {
        imageComboBox =
        comboBox(myImagesModel, MyListCellRenderer<String> ({ myWaitForImages }, { it }))
          .align(Align.FILL)
          .applyToComponent {
            isEditable = true
            ClientProperty.put(this, AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)

            val editor = editor
            val imageEditor = editor.editorComponent as? JTextComponent
            // Both selection changes and every keystroke in the editor reset the tag list.
            addActionListener { onImageChanged() }
            imageEditor?.document?.addDocumentListener(object : DocumentAdapter() {
              override fun textChanged(e: DocumentEvent) {
                onImageChanged()
              }
            })
          }.component
      }

      row(DockerBundle.message("configurable.PushImageConfigurable.tag.text")) {
        comboBox(myTagsModel)
          .align(Align.FILL)
          .applyToComponent {
            isEditable = true
          }
      }

      // Runs the first namespace load once all rows, and with them the combo references, exist.
      onRegistryChanged()
    }
  }

  /**
   * Keeps only the selected tag. For example, items "1.0" and "latest" with "1.0" selected leave
   * just "1.0", and with no selection the list becomes empty.
   */
  private fun onImageChanged() {
    val lastSelected = myTagsModel.selected
    myTagsModel.removeAll()
    if (lastSelected != null) {
      myTagsModel.addItem(lastSelected)
    }
  }

  /**
   * The exception is thrown before the model is touched or super.doOKAction runs, so an empty
   * repository never reaches the caller.
   */
  override fun doOKAction() {
    val selectedRegistry = myRegistrySelectionEditor.selectedAccount
    val selected = myNamespacesModel.selected

    // A namespace node gives its full path, typed text gives its string, and no selection gives
    // null.
    val namespaceModel = selected?.let {
      (it as? DockerNamespaceNode)?.namespace?.fullPath ?: it.toString()
    }
    val repository = myImagesModel.selected
    if (StringUtil.isEmpty(repository)) {
      throw ConfigurationException(DockerBundle.message("PushImageConfigurable.error.repository.required"))
    }
    val tag = myTagsModel.selected
    model.namespace = namespaceModel
    model.registry = selectedRegistry
    model.repository = repository
    model.tag = tag

    // Stored even when null, so the next dialog in this project starts from this choice.
    project.putUserData(LAST_SELECTED_REGISTRY_CONFIG_KEY, selectedRegistry)

    super.doOKAction()
  }

  /**
   * Draws each item through the given text function and adds the spinner icon to every row while
   * the supplied flag is true.
   */
  private class MyListCellRenderer<V>(private val waitingForData: Supplier<Boolean>, private val toString: Function<V, String>) : ColoredListCellRenderer<V>() {
    override fun customizeCellRenderer(list: JList<out V>, value: V?, index: Int, selected: Boolean, hasFocus: Boolean) {
      if (value != null) {
        append(toString.apply(value))
      }
      icon = if (waitingForData.get()) AnimatedIcon.Default.INSTANCE else null
    }
  }
}
