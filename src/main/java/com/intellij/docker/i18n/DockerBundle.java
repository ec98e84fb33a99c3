/*
 * Resolves localized Docker UI strings from the messages.DockerBundle resource bundle through one
 * shared DynamicBundle, either as text right away or as a supplier.
 */
package com.intellij.docker.i18n;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class DockerBundle {
	@NonNls
	private static final String BUNDLE = "messages.DockerBundle";
	private static final DynamicBundle INSTANCE = new DynamicBundle(DockerBundle.class, BUNDLE);

	private DockerBundle() {
	}

	@NotNull
	@Nls
	public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
		return INSTANCE.getMessage(key, params);
	}

	@NotNull
	public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
																										 Object @NotNull ... params) {
		// The supplier delays the lookup until get is called, so action texts can be built before
		// the text is actually needed.
		return INSTANCE.getLazyMessage(key, params);
	}
}
