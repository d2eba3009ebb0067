/*
 * Describes one bonus game as loaded data: its type, theme prefix, textures, music, label
 * placement and mystery box layout. Other classes read these fields directly. The helper methods
 * build asset paths by combining the prefix with GameContext's package path and content version.
 */
package com.belratix.app.model;

import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Locale;

public class BonusGame extends ModelObject {
	protected int id;

	/**
	 * Each constant carries an integer flag; MYSTERY_BOX is the only type and uses 1.
	 */
	public static enum BonusGameType {
		MYSTERY_BOX(1);
		
		int flag;
		BonusGameType(int flag) {
			this.flag = flag;
		}
	}
	
	protected BonusGameType gameType;
	protected int gameSubtype;
	protected String name;
	protected String prefix;
	protected String minVersion;
	public String introText;
	protected String bgTexture;
	protected String bgMusic;
	protected float labelFontSize;
	protected float labelOffsetX, labelOffsetZ;
	protected String stageTextureA, stageTextureB;
	
	protected float mysteryBoxWidth, mysteryBoxHeight;
	protected float boundingBoxWidth, boundingBoxHeight;
	
	protected StormHashMap mysteryBoxClasses;
	protected ArrayList<Object> mysteryBoxes;

	/**
	 * The registry is keyed by the id's decimal string, so id 3 is looked up as "3". The result is
	 * cast, so the stored value must be a BonusGame.
	 */
	public static BonusGame bonusGameForId(int bonusGameId) {
		return (BonusGame) GameContext.instance().bonusGames.get(Integer.toString(bonusGameId));
	}
	
	public Vertex labelOffset() {
		return Vertex.make(labelOffsetX, 0, labelOffsetZ);
	}
	
	/**
	 * With package path "pkg" and prefix "mb", this gives "pkg/mb/minigame/".
	 */
	public String themeUrl() {
		AppConstants appConstants = GameContext.instance().appConstants;
		return String.format(Locale.ENGLISH, "%s/%s/minigame/", appConstants.defaultPackagePath, this.prefix);
	}
	
	public String prefixFilename(String filename) {
		return String.format(Locale.ENGLISH, "%s_%s", this.prefix, filename);
	}
	
	/**
	 * Continuing the themeUrl example, "box.s8i" becomes "pkg/mb/minigame/mb_box.s8i?v=" followed
	 * by the content version.
	 */
	public String completeTextureFilename(String filename) {
		return String.format(Locale.ENGLISH, "%s%s_%s?v=%s", this.themeUrl(), this.prefix, filename, GameContext.instance().contentCdnVersion);		
	}
}
