// Stand-in for the IDE platform's ProcessAdapter: a ProcessListener with empty callbacks.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
