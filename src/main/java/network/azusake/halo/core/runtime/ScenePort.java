/*
 * Declares a one-method port that renders a FrameScene into a SceneFrame.
 */
package network.azusake.halo.core.runtime;

import network.azusake.halo.core.render.FrameScene;
import network.azusake.halo.core.render.SceneFrame;

public interface ScenePort {

    SceneFrame renderScene(FrameScene frameScene);
}
