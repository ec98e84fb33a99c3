/*
 * Upgrades old Docker deployment run configurations in a project's run manager settings during
 * project conversion. A configuration qualifies when its type is docker-deploy, its factory name
 * is Docker Deployment and it has a deployment child. Conversion is reported as needed when any
 * configuration qualifies, and process rewrites each qualifying element in place.
 */
package com.intellij.docker.conversion;

import com.intellij.conversion.CannotConvertException;
import com.intellij.conversion.ConversionProcessor;
import com.intellij.conversion.ProjectConverter;
import com.intellij.conversion.RunManagerSettings;
import com.intellij.util.containers.ContainerUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

final class DockerRunConfigurationConverter extends ProjectConverter {

  private static final String TAG_DEPLOYMENT = "deployment";
  private static final String ATTR_FACTORYNAME = "factoryName";
  private static final String ATTR_TYPE = "type";
  private static final String ATTR_PATH = "path";

  @Override
  public @NotNull ConversionProcessor<RunManagerSettings> createRunConfigurationsConverter() {
    return new ConversionProcessor<>() {
      @Override
      public boolean isConversionNeeded(RunManagerSettings settings) {
        return ContainerUtil.exists(settings.getRunConfigurations(), config ->
          isDocker172RunConfigurationElement((Element)config)
        );
      }

      @Override
      public void process(RunManagerSettings settings) throws CannotConvertException {
        settings.getRunConfigurations().stream()
          .filter(DockerRunConfigurationConverter::isDocker172RunConfigurationElement)
          .forEach(DockerRunConfigurationConverter::convertDocker172RunConfigurationElement);
      }
    };
  }

  private static boolean isDocker172RunConfigurationElement(Element element) {
    return "docker-deploy".equals(element.getAttributeValue(ATTR_TYPE)) &&
           "Docker Deployment".equals(element.getAttributeValue(ATTR_FACTORYNAME)) &&
           element.getChild(TAG_DEPLOYMENT) != null;
  }

  /**
   * Copies the deployment's type attribute into the factory name, then moves its path attribute
   * into a settings option named sourceFilePath. For example, deployment type X with path
   * a/Dockerfile becomes factoryName X plus option sourceFilePath = a/Dockerfile.
   */
  private static void convertDocker172RunConfigurationElement(Element runConfig) {
    Element deployment = runConfig.getChild(TAG_DEPLOYMENT);
    // This holds because only elements that pass isDocker172RunConfigurationElement reach this
    // method.
    assert deployment != null;

    String deploymentType = deployment.getAttributeValue(ATTR_TYPE);
    if (deploymentType != null) runConfig.setAttribute(ATTR_FACTORYNAME, deploymentType);

    String path = deployment.getAttributeValue(ATTR_PATH);
    if (path != null) {
      deployment.removeAttribute(ATTR_PATH);

      Element settings = findOrCreateChild(deployment, "settings");
      settings.addContent(new Element("option").setAttribute("name", "sourceFilePath").setAttribute("value", path));
    }
  }

  /**
   * Reuses an existing settings child, so the new option is added next to any settings already
   * present.
   */
  private static @NotNull Element findOrCreateChild(@NotNull Element parent, @NotNull String tag) {
    Element result = parent.getChild(tag);
    if (result == null) {
      result = new Element(tag);
      parent.addContent(result);
    }
    return result;
  }
}
