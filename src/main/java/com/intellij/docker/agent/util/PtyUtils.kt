package com.intellij.docker.agent.util

/**
 * Resizes the terminal of a pty4j process; any other process is left alone. pty4j is looked up at run time, since it is
 * not a compile-time dependency of the agent.
 */
fun Process.setWinSizeIfPty(columns: Int, rows: Int) {
  val ptyProcessClass = generateSequence<Class<*>>(javaClass) { it.superclass }.firstOrNull { it.name == "com.pty4j.PtyProcess" } ?: return
  val winSizeClass = Class.forName("com.pty4j.WinSize", true, ptyProcessClass.classLoader)
  val winSize = winSizeClass.getConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType).newInstance(columns, rows)
  ptyProcessClass.getMethod("setWinSize", winSizeClass).invoke(this, winSize)
}
