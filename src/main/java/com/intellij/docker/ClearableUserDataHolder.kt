package com.intellij.docker

import com.intellij.openapi.util.UserDataHolderBase

/**
 * User data that can be dropped all at once, see [DockerCloudConfiguration.dropCache].
 */
internal class ClearableUserDataHolder : UserDataHolderBase() {
  fun clear() {
    clearUserData()
  }
}
