package com.intellij.docker.view.registry.node
