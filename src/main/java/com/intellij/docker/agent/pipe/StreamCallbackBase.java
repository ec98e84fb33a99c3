/*
 * Base for docker-java result callbacks that pass each packet to a subclass writer and close the
 * channel handed over in onStart. A close requested before onStart is remembered and carried out
 * once the channel arrives. The channel reference and the pending flag are read and written only
 * under CLOSE_REQUEST_LOCK.
 */
package com.intellij.docker.agent.pipe;

import com.github.dockerjava.api.async.ResultCallback;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class StreamCallbackBase<T> implements ResultCallback<T> {
  private final static Logger myLogger = LoggerFactory.getLogger(StreamCallbackBase.class);

  private Closeable myChannelCloseable;
  private boolean myChannelCloseRequested;
  private final Object CLOSE_REQUEST_LOCK = new Object();

  @Override
  public void onStart(Closeable closeable) {
    boolean needClose;
    synchronized (CLOSE_REQUEST_LOCK) {
      myChannelCloseable = closeable;
      // The close is run after the lock is released; requestCloseChannel takes the lock again
      // itself.
      needClose = (myChannelCloseable != null && myChannelCloseRequested);
    }
    if (needClose) {
      requestCloseChannel();
    }
  }

  @Override
  public void onNext(T packet) {
    try {
      onNextWrite(packet);
    }
    catch (IOException e) {
      // A failed write is only logged, and later packets are still passed to onNextWrite.
      myLogger.debug(e.getMessage(), e);
    }
  }

  @Override
  public void onError(Throwable throwable) {
    Exception e = new Exception(throwable);
    myLogger.debug(e.getMessage(), e);
    requestCloseChannel();
  }

  @Override
  public void onComplete() {
    synchronized (CLOSE_REQUEST_LOCK) {
      // With the reference cleared, the following request only records a pending close and does
      // not close a channel.
      myChannelCloseable = null;
      myChannelCloseRequested = false;
    }
    requestCloseChannel();
  }

  @Override
  public void close() throws IOException {
    requestCloseChannel();
  }

  private void requestCloseChannel() {
    synchronized (CLOSE_REQUEST_LOCK) {
      if (myChannelCloseable == null) {
        // closing may be requested before onStart() provides the channel; remember the request
        myChannelCloseRequested = true;
        return;
      }
      try {
        myChannelCloseable.close();
      }
      catch (IOException e) {
        myLogger.debug(e.getMessage(), e);
      }
      myChannelCloseable = null;
      myChannelCloseRequested = false;
    }
  }

  protected abstract void onNextWrite(T packet) throws IOException;
}
