/*
 * Declares the schema of a Docker Compose YAML file as a tree of Field objects, built with the
 * YamlModelBuilder DSL. The lazily built composeModel is the root: it declares the top-level keys
 * and hands each service entry to service(). Small private builder extensions declare shared
 * subtrees once. Each helper adds its keys to whatever builder scope it is called in, so the call
 * site decides where those keys appear. Keys that take both a short scalar form and a long mapping
 * form pass a second metaClass argument to invoke.
 */
package com.intellij.docker.composeFile.model

import com.intellij.docker.composeFile.dsl.Markers
import com.intellij.docker.composeFile.dsl.YamlModelBuilder
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.BOOLEAN_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.BYTE_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.DICTIONARY_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.INTEGER_TYPE
import com.intellij.docker.composeFile.dsl.YamlModelBuilder.Companion.STRING_TYPE
import com.intellij.docker.composeFile.dsl.integerScalar
import com.intellij.docker.composeFile.dsl.stringSequence
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything

/**
 * Used with also() on the build field, so the empty-value setting is applied to the returned Field
 * without breaking the builder expression.
 */
private val buildScalar: (Field) -> Unit = { field -> field.withEmptyValueAllowed(false) }

/**
 * Lambda wrapper around stringSequence. It lets the service-level networks block be marked through
 * also(), in the same style as buildScalar.
 */
private val networkSequence: (Field) -> Unit = { field -> field.stringSequence() }

/**
 * Returns the Field rather than Unit so callers can keep configuring it. It is called both inside
 * build and at service level, so both accept the same three values.
 */
private fun YamlModelBuilder.isolation(): Field =
  withEnum("isolation", "default", "process", "hyperv")

/**
 * Called from both build and service, so both places accept the same secret reference shapes as
 * repeated items.
 */
private fun YamlModelBuilder.secrets() {
  // short syntax is a plain secret reference, long syntax is a mapping
  invoke("secrets", SecretReferenceType(), "secretsRef:longSyntax".metaClass {
    // Source uses SecretReferenceType in both forms, while the configs long syntax in service()
    // declares its source as a plain string.
    invoke("source", SecretReferenceType())
    invoke("target", YamlModelBuilder.STRING_TYPE())
    invoke("uid", YamlModelBuilder.INTEGER_TYPE(true))
    invoke("gid", YamlModelBuilder.INTEGER_TYPE(true))
    invoke("mode", YamlModelBuilder.INTEGER_TYPE(false))
  }).withMultiplicityMany()
}

/**
 * Only called at service level; build has no ulimits key.
 */
private fun YamlModelBuilder.ulimits() {
  "ulimits" {
    // any ulimit name, either a single integer or a soft/hard pair
    "ulimit:<any-key>" {
      // Both soft and hard carry setRequired, so a mapping-form ulimit that gives only one of them
      // is incomplete under this model.
      invoke("soft", YamlModelBuilder.INTEGER_TYPE(false)).setRequired()
      invoke("hard", YamlModelBuilder.INTEGER_TYPE(false)).setRequired()
    }.withAnyName().integerScalar()
  }
}

/**
 * The Regex lets any key beginning with "x-" match, and YamlAnything accepts any value under it.
 * It is added to the root, network and volume entries, build and service, but not to secret or
 * config entries.
 */
private fun YamlModelBuilder.extensionField() {
  // keys starting with "x-" are user extension fields with arbitrary content
  invoke(Regex("x-.*"), "extension-field", YamlAnything())
}

/**
 * Labels use the dictionary type that allows empty values, unlike extra_hosts below, which uses
 * the plain DICTIONARY_TYPE.
 */
private fun YamlModelBuilder.labels() {
  "labels".with(YamlModelBuilder.DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE).stringSequence()
}

private fun YamlModelBuilder.extraHosts() {
  "extra_hosts".with(YamlModelBuilder.DICTIONARY_TYPE).stringSequence()
}

/**
 * Shared by update_config and rollback_config, which each add order() after it; both blocks
 * therefore end up with identical keys.
 */
private fun YamlModelBuilder.deployConfig() {
  invoke("parallelism", UnsignedType())
  invoke("delay", DurationType())
  withEnum("failure_action", "continue", "rollback", "pause")
  invoke("monitor", DurationType())
  invoke("max_failure_ratio", YamlModelBuilder.NUMBER_TYPE(false))
}

/**
 * Shared by deploy resources limits and reservations, so both accept the same three constraints.
 */
private fun YamlModelBuilder.resourcesConstraints() {
  invoke("cpus", YamlModelBuilder.NUMBER_TYPE(true))
  invoke("memory", YamlModelBuilder.BYTE_TYPE())
  invoke("pids", YamlModelBuilder.INTEGER_TYPE(false))
}

private fun YamlModelBuilder.order(): Field =
  withEnum("order", "stop-first", "start-first")

/**
 * The root of the compose file model: the top-level keys, with a [Markers.SingleComposeService] for each entry of
 * [Markers.TopLevelServicesGroup].
 */
internal val composeModel: Field by lazy {
  // Because the property is lazy, this whole tree is built once, on first access to composeModel,
  // and that instance is reused afterwards.
  YamlModelBuilder.root(YamlModelBuilder.MetaClass("compose")) {
    invoke("version", STRING_TYPE())
    invoke("name", STRING_TYPE())
    // Allows top-level "x-" keys next to the fixed keys declared here.
    extensionField()
    "services"(Markers.TopLevelServicesGroup()) {
      "<any-key>"(Markers.SingleComposeService()) { service() }.withAnyName()
    }
    "networks" {
      "network:<any-key>" {
        // Each named network entry takes any key name through withAnyName. The ipam config below
        // is repeatable through withMultiplicityMany.
        invoke("driver", STRING_TYPE())
        "driver_opts".with(DICTIONARY_TYPE)
        invoke("attachable", BOOLEAN_TYPE())
        invoke("enable_ipv6", BOOLEAN_TYPE())
        invoke("internal", BOOLEAN_TYPE())
        invoke("external", BOOLEAN_TYPE())
        invoke("name", STRING_TYPE())
        labels()
        "ipam" {
          invoke("driver", STRING_TYPE())
          "config" {
            invoke("subnet", STRING_TYPE())
            invoke("ip_range", STRING_TYPE())
            invoke("gateway", STRING_TYPE())
            "aux_addresses".with(DICTIONARY_TYPE)
          }.withMultiplicityMany()
          "options".with(DICTIONARY_TYPE)
        }
        // Extension keys are allowed inside each network entry as well as at the root.
        extensionField()
      }.withAnyName()
    }
    "volumes" {
      "volume:<any-key>" {
        invoke("driver", STRING_TYPE())
        "driver_opts".with(DICTIONARY_TYPE)
        invoke("external", BOOLEAN_TYPE())
        invoke("name", STRING_TYPE())
        labels()
        extensionField()
      }.withAnyName()
    }
    "secrets" {
      "secret:<any-key>" {
        // Secret and config entries share file, environment, external and name. Configs add
        // content, and neither calls extensionField.
        invoke("file", STRING_TYPE())
        invoke("environment", STRING_TYPE())
        invoke("external", BOOLEAN_TYPE())
        invoke("name", STRING_TYPE())
        labels()
      }.withAnyName()
    }
    "configs" {
      "config:<any-key>" {
        invoke("file", STRING_TYPE())
        invoke("content", STRING_TYPE())
        invoke("environment", STRING_TYPE())
        invoke("external", BOOLEAN_TYPE())
        invoke("name", STRING_TYPE())
        labels()
      }.withAnyName()
    }
  }
}

private fun YamlModelBuilder.service() {
  // Build takes either a string (STRING_TYPE) or the mapping described by the "build" meta class;
  // buildScalar then turns off empty values on the resulting field.
  invoke("build", STRING_TYPE(), "build".metaClass {
    invoke("context", STRING_TYPE())
    // The dockerfile key is typed as a DockerfileReferenceType rather than a plain string.
    invoke("dockerfile", DockerfileReferenceType("dockerfile"))
    invoke("dockerfile_inline", STRING_TYPE())
    "args".with(DICTIONARY_TYPE).stringSequence()
    invoke("target", STRING_TYPE())
    invoke("network", STRING_TYPE())
    invoke("shm_size", BYTE_TYPE())
    invoke("cache_from", STRING_TYPE()).withMultiplicityMany()
    invoke("cache_to", STRING_TYPE()).withMultiplicityMany()
    invoke("tags", STRING_TYPE()).withMultiplicityMany()
    invoke("platforms", STRING_TYPE()).withMultiplicityMany()
    invoke("ssh", STRING_TYPE()).withMultiplicityMany()
    invoke("privileged", BOOLEAN_TYPE())
    invoke("no_cache", BOOLEAN_TYPE())
    invoke("pull", BOOLEAN_TYPE())
    labels()
    extraHosts()
    isolation()
    secrets()
    extensionField()
  }).also(buildScalar)
  invoke("image", STRING_TYPE())
  invoke("container_name", STRING_TYPE())
  invoke("hostname", STRING_TYPE())
  invoke("domainname", STRING_TYPE())
  invoke("command", STRING_TYPE()).stringSequence()
  invoke("entrypoint", STRING_TYPE()).stringSequence()
  invoke("working_dir", STRING_TYPE())
  invoke("user", STRING_TYPE())
  "environment".with(YamlModelBuilder.DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE).stringSequence()
  invoke("env_file", STRING_TYPE()).withMultiplicityMany()
  // Ports are repeated items, each either a string or a mapping with target, published, host_ip,
  // protocol and mode.
  invoke("ports", STRING_TYPE(), "port".metaClass {
    invoke("target", INTEGER_TYPE(false))
    invoke("published", INTEGER_TYPE(true))
    invoke("host_ip", STRING_TYPE())
    withEnum("protocol", "tcp", "udp")
    withEnum("mode", "host", "ingress")
  }).withMultiplicityMany()
  invoke("expose", INTEGER_TYPE(true)).withMultiplicityMany()
  // The bind, volume and tmpfs option blocks are all declared unconditionally, so the model
  // accepts any of them whatever value the type enum holds.
  invoke("volumes", STRING_TYPE(), "volume".metaClass {
    withEnum("type", "volume", "bind", "tmpfs", "npipe", "cluster")
    invoke("source", STRING_TYPE())
    invoke("target", STRING_TYPE())
    invoke("read_only", BOOLEAN_TYPE())
    invoke("consistency", STRING_TYPE())
    "bind" {
      invoke("propagation", STRING_TYPE())
      invoke("create_host_path", BOOLEAN_TYPE())
    }
    "volume" { invoke("nocopy", BOOLEAN_TYPE()) }
    "tmpfs" { invoke("size", BYTE_TYPE()) }
  }).withMultiplicityMany()
  invoke("volumes_from", STRING_TYPE()).withMultiplicityMany()
  "networks" {
    "network:<any-key>" {
      // Each network name under a service is free-form. After the block, networkSequence marks it
      // in the same way stringSequence marks depends_on.
      invoke("aliases", STRING_TYPE()).withMultiplicityMany()
      invoke("ipv4_address", STRING_TYPE())
      invoke("ipv6_address", STRING_TYPE())
      invoke("priority", INTEGER_TYPE(false))
    }.withAnyName()
  }.also(networkSequence)
  invoke("network_mode", STRING_TYPE())
  "depends_on" {
    "dependency:<any-key>" {
      // The condition enum lists the three dependency states. The block is also marked with
      // stringSequence, like networks above.
      withEnum("condition", "service_started", "service_healthy", "service_completed_successfully")
      invoke("restart", BOOLEAN_TYPE())
      invoke("required", BOOLEAN_TYPE())
    }.withAnyName()
  }.stringSequence()
  invoke("links", STRING_TYPE()).withMultiplicityMany()
  invoke("external_links", STRING_TYPE()).withMultiplicityMany()
  // This is the service-level restart enum, distinct from deploy.restart_policy.condition, which
  // has its own values (none, on-failure, any).
  withEnum("restart", "no", "always", "on-failure", "unless-stopped")
  withEnum("pull_policy", "always", "never", "missing", "build", "if_not_present")
  invoke("profiles", STRING_TYPE()).withMultiplicityMany()
  invoke("platform", STRING_TYPE())
  invoke("privileged", BOOLEAN_TYPE())
  invoke("read_only", BOOLEAN_TYPE())
  invoke("init", BOOLEAN_TYPE())
  invoke("tty", BOOLEAN_TYPE())
  invoke("stdin_open", BOOLEAN_TYPE())
  invoke("scale", INTEGER_TYPE(false))
  invoke("cap_add", STRING_TYPE()).withMultiplicityMany()
  invoke("cap_drop", STRING_TYPE()).withMultiplicityMany()
  invoke("security_opt", STRING_TYPE()).withMultiplicityMany()
  invoke("devices", STRING_TYPE()).withMultiplicityMany()
  invoke("dns", STRING_TYPE()).stringSequence()
  invoke("dns_search", STRING_TYPE()).stringSequence()
  invoke("tmpfs", STRING_TYPE()).stringSequence()
  "sysctls".with(DICTIONARY_TYPE).stringSequence()
  invoke("cpus", YamlModelBuilder.NUMBER_TYPE(true))
  invoke("cpu_shares", INTEGER_TYPE(true))
  invoke("cpuset", STRING_TYPE())
  invoke("mem_limit", BYTE_TYPE())
  invoke("mem_reservation", BYTE_TYPE())
  invoke("memswap_limit", BYTE_TYPE())
  invoke("shm_size", BYTE_TYPE())
  invoke("pids_limit", INTEGER_TYPE(true))
  invoke("stop_signal", STRING_TYPE())
  invoke("stop_grace_period", DurationType())
  invoke("ipc", STRING_TYPE())
  invoke("pid", STRING_TYPE())
  invoke("runtime", STRING_TYPE())
  invoke("userns_mode", STRING_TYPE())
  // Mirrors the secrets long syntax key for key, except that source is a plain string here.
  invoke("configs", STRING_TYPE(), "configRef:longSyntax".metaClass {
    invoke("source", STRING_TYPE())
    invoke("target", STRING_TYPE())
    invoke("uid", INTEGER_TYPE(true))
    invoke("gid", INTEGER_TYPE(true))
    invoke("mode", INTEGER_TYPE(false))
  }).withMultiplicityMany()
  "healthcheck" {
    invoke("test", STRING_TYPE()).stringSequence()
    invoke("interval", DurationType())
    invoke("timeout", DurationType())
    invoke("retries", UnsignedType())
    invoke("start_period", DurationType())
    invoke("start_interval", DurationType())
    invoke("disable", BOOLEAN_TYPE())
  }
  "logging" {
    invoke("driver", STRING_TYPE())
    "options".with(DICTIONARY_TYPE)
  }
  "extends" {
    // Service is the only required key of extends; file is optional.
    invoke("service", STRING_TYPE()).setRequired()
    invoke("file", STRING_TYPE())
  }
  "deploy" {
    withEnum("mode", "replicated", "global")
    invoke("replicas", UnsignedType())
    labels()
    "update_config" {
      deployConfig()
      order()
    }
    "rollback_config" {
      deployConfig()
      order()
    }
    "resources" {
      "limits" { resourcesConstraints() }
      "reservations" { resourcesConstraints() }
    }
    "restart_policy" {
      withEnum("condition", "none", "on-failure", "any")
      invoke("delay", DurationType())
      invoke("max_attempts", UnsignedType())
      invoke("window", DurationType())
    }
    "placement" {
      invoke("constraints", STRING_TYPE()).withMultiplicityMany()
      // Each placement preference is a dictionary item, and the list may repeat.
      invoke("preferences", DICTIONARY_TYPE).withMultiplicityMany()
    }
    withEnum("endpoint_mode", "vip", "dnsrr")
  }
  // These shared helpers are applied last, adding labels, extra_hosts, isolation, secrets, ulimits
  // and "x-" keys directly to the service mapping.
  labels()
  extraHosts()
  isolation()
  secrets()
  ulimits()
  extensionField()
}
