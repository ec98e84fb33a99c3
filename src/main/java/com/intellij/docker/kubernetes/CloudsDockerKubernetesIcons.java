/*
 * Holds the Kubernetes icon for the Docker plugin, loaded once through the platform IconManager
 * using a new-UI path and a classic path.
 */
package com.intellij.docker.kubernetes;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CloudsDockerKubernetesIcons {
	@NotNull
	public static final Icon Kubernetes_Y = load(
			"icons/newui/kubernetesY.svg",
			"icons/kubernetes_Y.svg",
			330320741,
			0
	);

	private static @NotNull Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
		IconManager iconManager = IconManager.getInstance();
		ClassLoader classLoader = CloudsDockerKubernetesIcons.class.getClassLoader();

		// The argument order differs from load's: the classic path comes first and the new-UI path
		// second, while cacheKey and flags are passed through unchanged.
		Icon icon = iconManager.loadRasterizedIcon(path, expUIPath, classLoader, cacheKey, flags);

		return icon;
	}
}
