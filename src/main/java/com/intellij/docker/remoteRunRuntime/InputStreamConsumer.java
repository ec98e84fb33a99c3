package com.intellij.docker.remoteRunRuntime;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Reads a stream to its end in the background, so that several streams of one process drain at once.
 */
final class InputStreamConsumer {
  private final CompletableFuture<String> myResult;

  private InputStreamConsumer(CompletableFuture<String> result) {
    myResult = result;
  }

  static InputStreamConsumer consume(InputStream stream) {
    return new InputStreamConsumer(CompletableFuture.supplyAsync(() -> {
      try (stream) {
        return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }));
  }

  /** The whole text of the stream, once it has ended. */
  String wait4Result() throws IOException {
    try {
      return myResult.get();
    }
    catch (InterruptedException | ExecutionException e) {
      throw new IOException(e);
    }
  }
}
