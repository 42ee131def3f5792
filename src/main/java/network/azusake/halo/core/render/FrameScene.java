package network.azusake.halo.core.render;

/** Scene input of one frame, handed to a ScenePort. */
public record FrameScene() {}
