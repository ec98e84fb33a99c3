package com.intellij.docker.agent.devcontainers.feautures

private val DEFAULT_FEATURE_PATH = "ghcr.io/devcontainers/features";

private val LEGACY_IDS: Array<String> = arrayOf(
  "aws-cli",
  "azure-cli",
  "desktop-lite",
  "docker-in-docker",
  "docker-from-docker",
  "dotnet",
  "git",
  "git-lfs",
  "github-cli",
  "java",
  "kubectl-helm-minikube",
  "node",
  "powershell",
  "python",
  "ruby",
  "rust",
  "sshd",
  "terraform",
)

private val RENAMED_IDS = mapOf(
  "golang" to "go",
  "common" to "common-utils")

/**
 * Older Devcontainers specs allowed non-community feature IDs in the format of `id`.
 * They pointed to community features published in default published path `ghcr.io/devcontainers/features`.
 *
 * Such an id is migrated here to a valid OCI ref under the default path; known renamed ids
 * are mapped to their new names.
 *
 * @param originalId old devcontainers spec feature id (e.g "go") that we should transform to be a valid OCI ref.
 */
fun migrateId(originalId: String): String {
  return when {
    // This id maps to a fixed external path with no version tag, unlike the others.
    originalId == "cargo_binstall" -> "ghcr.io/sample-dev/rusty-dev-containers/$originalId"
    // Legacy ids keep their name and are pinned to major version 1, e.g. "git" becomes
    // "ghcr.io/devcontainers/features/git:1".
    LEGACY_IDS.contains(originalId) -> "$DEFAULT_FEATURE_PATH/$originalId:1"
    // Renamed ids take the new name, e.g. "golang" becomes "ghcr.io/devcontainers/features/go:1".
    RENAMED_IDS.containsKey(originalId) -> "$DEFAULT_FEATURE_PATH/${RENAMED_IDS[originalId]}:1"
    else -> originalId
  }
}
