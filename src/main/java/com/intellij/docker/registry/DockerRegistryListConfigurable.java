/*
 * Settings page that shows Docker registries as a master-detail tree, with one
 * DockerRegistryConfigurable per node. reset rebuilds the tree from DockerRegistryManager.
 * processRemovedItems deletes by difference: any manager registry no longer under the root is
 * removed. apply writes each node's display name into its configuration and adds the
 * configurations the manager lacks. Every node's configurable is registered on one disposable,
 * which disposeUIResources releases.
 */
package com.intellij.docker.registry;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.MasterDetailsComponent;
import com.intellij.openapi.ui.NamedConfigurable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.ui.speedSearch.SpeedSearchSupply;
import com.intellij.util.IconUtil;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class DockerRegistryListConfigurable extends MasterDetailsComponent implements SearchableConfigurable {
	@NonNls
	public static final String ID = "DockerRegistry";
	/**
	 * Parent disposable for every configurable created by addRegistryNode; it is released in
	 * disposeUIResources.
	 */
	private final Disposable myDisposable = Disposer.newDisposable();

	public DockerRegistryListConfigurable() {
		// Builds the tree and, through the initTree override, installs speed search on it.
		initTree();
	}

	@Override
	protected @NotNull String getEmptySelectionString() {
		return DockerBundle.message("configurable.DockerRegistryListConfigurable.empty.selection.string");
	}

	@Nls
	@Override
	public String getDisplayName() {
		return DockerBundle.message("configurable.DockerRegistryListConfigurable.display.name");
	}

	@Override
	public void reset() {
		// Old nodes are cleared first so that repeated resets do not duplicate entries; nodes
		// built here are marked as not new.
		myRoot.removeAllChildren();
		for (DockerRegistryConfiguration registry : DockerRegistryManager.getInstance().getRegistries()) {
			addRegistryNode(registry, false);
		}
		// The base reset runs after the nodes are rebuilt, so it works on the fresh tree.
		super.reset();
	}

	private MyNode addRegistryNode(DockerRegistryConfiguration registry, boolean isNew) {
		DockerRegistryConfigurable configurable = new DockerRegistryConfigurable(registry, TREE_UPDATER, isNew);
		MyNode node = new MyNode(configurable);
		addNode(node, myRoot);
		// Ties the node's configurable to myDisposable so that it is released together with the
		// page's UI.
		Disposer.register(myDisposable, configurable);
		return node;
	}

	@Override
	public @NotNull String getId() {
		return ID;
	}

	@Override
	public @NotNull Runnable enableSearch(String option) {
		// The lookup happens only when the Runnable runs; requireNonNull throws if the tree has no
		// speed search, which initTree installs.
		return () -> Objects.requireNonNull(SpeedSearchSupply.getSupply(myTree, true)).findAndSelectElement(option);
	}

	@Override
	protected void initTree() {
		super.initTree();
		// Every path end is cast to MyNode, so the tree must hold only MyNode children.
		TreeSpeedSearch.installOn(myTree, true, path -> {
			MyNode node = (MyNode)path.getLastPathComponent();
			return node.getDisplayName();
		});
	}

	@Override
	protected void processRemovedItems() {
		// Membership is checked through a HashSet, so it depends on the configuration's equals and
		// hashCode.
		Set<DockerRegistryConfiguration> configurations = new HashSet<>();
		for (NamedConfigurable<DockerRegistryConfiguration> configurable : getConfiguredRegistries()) {
			configurations.add(configurable.getEditableObject());
		}

		// Registries are collected first and removed afterwards, so the loop never changes the
		// manager while walking its registries.
		List<DockerRegistryConfiguration> toDelete = new ArrayList<>();
		DockerRegistryManager manager = DockerRegistryManager.getInstance();
		for (DockerRegistryConfiguration registry : manager.getRegistries()) {
			if (!configurations.contains(registry)) {
				toDelete.add(registry);
			}
		}

		for (DockerRegistryConfiguration registry : toDelete) {
			manager.removeRegistry(registry);
		}
	}

	@Override
	public void apply() throws ConfigurationException {
		super.apply();

		DockerRegistryManager manager = DockerRegistryManager.getInstance();
		// The snapshot is taken after super.apply, so it reflects any removals made during that
		// call.
		Set<DockerRegistryConfiguration> existingConfigurations = new HashSet<>(manager.getRegistries());

		for (NamedConfigurable<DockerRegistryConfiguration> configurable : getConfiguredRegistries()) {
			DockerRegistryConfiguration configuration = configurable.getEditableObject();
			// Copies the name edited in the tree into the stored configuration, for new and
			// existing entries alike.
			configuration.setName(configurable.getDisplayName());
			// Existing nodes wrap the very objects reset took from the manager, so only the new
			// configurations need adding.
			if (!existingConfigurations.contains(configuration)) {
				manager.addRegistry(configuration);
			}
		}
	}

	public String getHelpTopic() {
		return "docker.registry";
	}

	@Override
	public void disposeUIResources() {
		Disposer.dispose(myDisposable);
		super.disposeUIResources();
	}

	@Override
	protected @NotNull ArrayList<AnAction> createActions(boolean fromPopup) {
		ArrayList<AnAction> result = new ArrayList<>();
		result.add(new AddRegistryAction());
		result.add(new MyDeleteAction(this));
		return result;
	}

	@Override
	protected boolean wasObjectStored(Object editableObject) {
		// Treats every registry as already stored, including nodes added with isNew set.
		return true;
	}

	private List<NamedConfigurable<DockerRegistryConfiguration>> getConfiguredRegistries() {
		List<NamedConfigurable<DockerRegistryConfiguration>> condigurables = new ArrayList<>();
		// Reads the nodes directly from the root's children, in tree order; each child must be a
		// MyNode.
		for (int i = 0; i < myRoot.getChildCount(); i++) {
			MyNode node = (MyNode)myRoot.getChildAt(i);
			condigurables.add(node.getConfigurable());
		}
		return condigurables;
	}

	private final class AddRegistryAction extends DumbAwareAction {
		private AddRegistryAction() {
			super(DockerBundle.messagePointer("configurable.DockerRegistryListConfigurable.AddRegistryAction.text"),
						Presentation.NULL_STRING,
						IconUtil.getAddIcon());
		}

		@Override
		public void actionPerformed(@NotNull AnActionEvent e) {
			// Starting from "Docker Registry", the generator keeps producing candidates until the
			// predicate accepts one that matches no node's display name.
			String name = UniqueNameGenerator.generateUniqueName("Docker Registry", s -> {
				for (NamedConfigurable<DockerRegistryConfiguration> configurable : getConfiguredRegistries()) {
					if (configurable.getDisplayName().equals(s)) {
						return false;
					}
				}
				return true;
			});
			// The new node is marked isNew and selected at once in the tree.
			MyNode node = addRegistryNode(new DockerRegistryConfiguration().withName(name), true);
			selectNodeInTree(node);
		}
	}
}
