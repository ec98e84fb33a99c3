package com.intellij.docker.utils
