// Stand-in for the IDE platform's ServerTaskExecutor: runs a server's background tasks.
package com.intellij.remoteServer.runtime;

import java.util.concurrent.Executor;

public interface ServerTaskExecutor extends Executor {
}
