/*
 * Resolves localized strings for the Docker Kubernetes integration from the
 * messages.DockerKubernetesBundle resource bundle, sharing one DynamicBundle for both immediate
 * lookups and deferred ones.
 */
package com.intellij.docker.kubernetes;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class DockerKubernetesBundle {
	@NonNls
	private static final String BUNDLE = "messages.DockerKubernetesBundle";
	private static final DynamicBundle INSTANCE = new DynamicBundle(
			DockerKubernetesBundle.class,
			BUNDLE
	);

	private DockerKubernetesBundle() {
	}

	@NotNull
	@Nls
	public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
		return INSTANCE.getMessage(key, params);
	}

	@NotNull
	public static Supplier<@Nls String> messagePointer(
			@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
			Object @NotNull ... params
	) {
		// Nothing is resolved here; the returned supplier performs the lookup each time get is
		// called.
		return INSTANCE.getLazyMessage(key, params);
	}
}
