/*
 * Jackson type reference that fixes DevcontainerJsonModel as the target type.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.core.type.TypeReference

class DevcontainerJsonModelCompanionFromStringInlinedReadValueClosure : TypeReference<DevcontainerJsonModel>()
