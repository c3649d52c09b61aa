/*
 * Holds a growable list of BoardSettings, which is empty when constructed.
 */
package org.welvidex.loot.board;

import com.badlogic.gdx.utils.Array;

public class SettingsList {

    public final Array<BoardSettings> items;

    public SettingsList() {
	items = new Array<BoardSettings>();
    }
}
