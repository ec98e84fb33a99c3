// Stand-in for the IDE platform's RoamingType: whether stored settings are shared.
package com.intellij.openapi.components;

public enum RoamingType { DISABLED, LOCAL, DEFAULT, PER_OS }
