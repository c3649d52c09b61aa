/*
 * Marks libGDX screens as loadable, adding no members to Screen.
 */
package org.welvidex.gsm.loading;

import com.badlogic.gdx.Screen;

public interface LoadableScreen extends Screen {
}
