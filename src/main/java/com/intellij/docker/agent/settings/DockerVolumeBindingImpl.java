/*
 * Mutable volume mount in the docker run -v form: the String constructor parses it and
 * toCommandLineString prints it, which toString also returns. A separate editable flag tells a
 * bindings table whether the user may change the binding.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerVolumeBindingImpl implements DockerVolumeBinding {
  private String myContainerPath;
  private String myHostPath;
  private boolean myReadOnly;
  private boolean myEditable = true;

  public DockerVolumeBindingImpl() {
  }

  public DockerVolumeBindingImpl(String containerPath, String hostPath, boolean readOnly) {
    myContainerPath = containerPath;
    myHostPath = hostPath;
    myReadOnly = readOnly;
  }

  public DockerVolumeBindingImpl(DockerVolumeBinding other) {
    this(other.getContainerPath(), other.getHostPath(), other.isReadOnly());
    // The editable flag can only be copied from another DockerVolumeBindingImpl; any other source
    // leaves the default true.
    if (other instanceof DockerVolumeBindingImpl impl) myEditable = impl.myEditable;
  }

  /**
   * Parses the "-v" syntax of docker run: [hostPath:]containerPath[:options], e.g.
   * "/data:/var/data:ro". A colon right after a single drive letter belongs to a Windows host path,
   * as in "C:\data:/data".
   */
  public DockerVolumeBindingImpl(String bindingSpec) {
    // Example C:\data:/data:ro splits into C, \data, /data and ro. The drive check joins the first
    // two into C:\data, so the host path is C:\data, the container path is /data, and the binding
    // is read-only.
    String[] parts = bindingSpec.split(":");
    int i = 0;
    String first = parts[i++];
    // The bound check keeps a lone letter such as "a" from being joined with a missing part; it
    // then stays the container path.
    if (first.length() == 1 && Character.isLetter(first.charAt(0)) && i < parts.length) {
      first += ":" + parts[i++];
    }
    // With a single part the text is only a container path, giving an anonymous volume: the host
    // path is null and the binding is writable.
    if (i >= parts.length) {
      myContainerPath = first;
      return;
    }
    myHostPath = first;
    myContainerPath = parts[i++];
    // Options are comma separated and only ro is recognized, so rw or any other option leaves the
    // binding writable.
    if (i < parts.length) {
      for (String option : parts[i].split(",")) {
        if (option.equals("ro")) myReadOnly = true;
      }
    }
  }

  /**
   * The binding in the "-v" syntax of docker run.
   */
  public String toCommandLineString() {
    StringBuilder result = new StringBuilder();
    // An empty host path is treated like null and prints only the container path.
    if (myHostPath != null && !myHostPath.isEmpty()) {
      result.append(myHostPath).append(":");
    }
    result.append(myContainerPath);
    // Read-write is not printed: parsing /a:/b:rw and printing it again gives /a:/b.
    if (myReadOnly) {
      result.append(":ro");
    }
    return result.toString();
  }

  @Override
  public String getContainerPath() {
    return myContainerPath;
  }

  public void setContainerPath(String containerPath) {
    myContainerPath = containerPath;
  }

  @Override
  public String getHostPath() {
    return myHostPath;
  }

  public void setHostPath(String hostPath) {
    myHostPath = hostPath;
  }

  @Override
  public boolean isReadOnly() {
    return myReadOnly;
  }

  public void setReadOnly(boolean readOnly) {
    myReadOnly = readOnly;
  }

  /**
   * Whether the user may edit or remove the binding in a bindings table; true unless set otherwise.
   */
  public boolean isEditable() {
    return myEditable;
  }

  public void setEditable(boolean editable) {
    myEditable = editable;
  }

  /**
   * The editable flag is not compared, so bindings that differ only in editability are equal and
   * hash alike.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DockerVolumeBindingImpl other)) return false;
    return myReadOnly == other.myReadOnly &&
           Objects.equals(myContainerPath, other.myContainerPath) &&
           Objects.equals(myHostPath, other.myHostPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContainerPath, myHostPath, myReadOnly);
  }

  @Override
  public String toString() {
    return toCommandLineString();
  }
}
