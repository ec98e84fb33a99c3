/*
 * Adapts a DockerRepositoryModel into the agent's repository config. The constructor parses the
 * namespace and repository into a DockerRepoTag once and fills gaps from the model's registry. The
 * tag getters read that tag, while auth is looked up from the registry on every call.
 */
package com.intellij.docker.registry;

import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.DockerAuthConfig;
import com.intellij.docker.agent.DockerRepoTag;
import com.intellij.openapi.util.text.Strings;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerAgentRepositoryConfigImpl implements DockerAgentRepositoryConfig {
	private final DockerRepositoryModel myModel;
	private final DockerRepoTag myRepoTag;

	public DockerAgentRepositoryConfigImpl(DockerRepositoryModel model) {
		myModel = model;
		DockerRegistryConfiguration registry = model.getRegistry();
		String namespaceWithSlash = Strings.notNullize(model.getNamespace());
		// The slash is added only for a non-empty namespace, so namespace "team" and repository
		// "app" give "team/app", while a null namespace gives just "app".
		if (Strings.isNotEmpty(namespaceWithSlash)) namespaceWithSlash += "/";
		myRepoTag = DockerRepoTag.fromString(namespaceWithSlash + model.getRepository());
		// A domain or namespace parsed from the string wins; the registry only fills what parsing
		// left null, and both stay null without a registry.
		if (myRepoTag.getDomain() == null) {
			myRepoTag.setDomain(registry != null ? registry.getAddress() : null);
		}
		if (myRepoTag.getNamespace() == null) {
			myRepoTag.setNamespace(registry != null ? registry.getUsername() : null);
		}
		// The model's tag replaces any tag the parsed string carried.
		myRepoTag.setTag(model.getTag());
	}

	@Override
	public DockerAuthConfig getAuthConfig() {
		// Null when the model has no registry.
		return Optional.ofNullable(myModel.getRegistry()).map(DockerRegistryConfiguration::getAuthConfig).orElse(null);
	}

	@Override
	@NotNull
	public String getQualifiedRepository() {
		//noinspection ConstantConditions
		return myRepoTag.getQualifiedRepository();
	}

	@Override
	public String getTag() {
		return myRepoTag.getTagNotNull();
	}

	@Nullable
	@Override
	public String getPlatform() {
		return myRepoTag.getPlatform();
	}

	@Nullable
	@Override
	public String getDigest() {
		return myRepoTag.getDigest();
	}
}
