package network.azusake.halo.core;

/** Namespaced resource name, compared by value. */
public record Identifier(String namespace, String path) {}
