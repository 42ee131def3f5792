package network.azusake.halo.core.render;

/** Render state of a scene draw's material. */
public record MaterialState() {}
