package network.azusake.halo.core.render;

import java.util.List;

/** Immutable list of scene draws for one frame. */
public record SceneFrame(long worldToken, long visualGeneration, List<SceneDraw> draws) {
	/**
	 * Copies the list, so the frame keeps no link to the caller's list and null draws are
	 * rejected.
	 */
	public SceneFrame { draws = List.copyOf(draws); }
}
