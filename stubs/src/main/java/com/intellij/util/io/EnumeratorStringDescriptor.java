// Stand-in for the IDE platform's EnumeratorStringDescriptor: how strings are written to and read from index data.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class EnumeratorStringDescriptor {
  public static final EnumeratorStringDescriptor INSTANCE = new EnumeratorStringDescriptor();

  public void save(DataOutput out, String value) throws IOException {
    out.writeUTF(value);
  }

  public String read(DataInput in) throws IOException {
    return in.readUTF();
  }
}
