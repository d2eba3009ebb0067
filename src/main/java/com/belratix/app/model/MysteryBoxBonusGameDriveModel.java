/*
 * Runs the mystery box bonus round. Each box from the game's layout becomes a sprite. A tap on a
 * concealed box takes the next value from the scores list. When the round ends, the remaining
 * boxes are revealed with the unused scores, and then handleGameOver pays out and shows the
 * result. The taps counter is shared state: it indexes scores, counts choices and marks where the
 * end-of-round reveal starts. Each reveal and payout step is chained through game-loop timer
 * selectors.
 */
package com.belratix.app.model;

import android.graphics.Point;

import com.belratix.app.activity.BonusGameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.utilities.GameUtils;
import com.belratix.app.views.MysteryBoxBonusGameDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.SoundEffect;
import com.belratix.casual.models.ChangeEvent;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * gameSubtype 2 is the take-or-leave variant: a zero score ends the round and wipes the total.
 */
public class MysteryBoxBonusGameDriveModel extends BonusGameDriveModel {
	public static enum MysteryBoxBonusGameSpriteState {
		CONCEALED,
		PRIZE,
		TRAP
	}
	
	protected ArrayList<MysteryBoxBonusGameSprite> sprites;

	// maximum number of boxes the user may open
	protected int maxChoices;

	// total score for tap so far, including maxChoices-th pick
	protected int totalScore;
	protected int taps;

	// array of scores for each tap
	protected ArrayList<Integer> scores; 
	/**
	 * Multiplies the winning total in handleGameOver.
	 */
	protected int maxBonusSymbol;
	
	public MysteryBoxBonusGameDriveModel(BonusGame bonusGame) {
		super(bonusGame);
		
		this.sprites = new ArrayList<MysteryBoxBonusGameDriveModel.MysteryBoxBonusGameSprite>();

		// Each entry must be a StormHashMap with "boxId", "x" and "z" keys, which the sprite reads
		// later.
		for (Object mb : bonusGame.mysteryBoxes) {
			MysteryBoxBonusGameSprite sprite = new MysteryBoxBonusGameSprite(this);
			sprite.mysteryBox = (StormHashMap)mb;
			
			this.sprites.add(sprite);
		}
		
		this.totalScore = 0;
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new MysteryBoxBonusGameDriveStar(this);
	}

	/**
	 * Only the first box that reacts is scored, because of the break, so overlapping bounding
	 * boxes never consume two scores. The game-over check runs even when no box was hit.
	 */
	public void handleTouchAt(Point touchPoint) {		
		for (MysteryBoxBonusGameSprite sprite : sprites) {
			if(sprite.reactsToTapAt(touchPoint)) {							
				int currentScore = this.tapForScore();
				this.totalScore += currentScore;	
				sprite.reveal(currentScore);
				this.refreshView();
				this.updateBottomUI();
				break;
			}
		}		
		
		if(this.isGameOver()){
			// Input is turned off before the timer fires so that no further tap can consume scores
			// while the reveal is pending.
			BonusGameActivity.instance().inputEnabled = false;
			GameLoopTimerSelector timerSelector = new GameLoopTimerSelector("revealAll", new Runnable() {
				
				@Override
				public void run() {
					revealAll();
				}
			}, 2.0, 0.0, true);
			GameController.instance().addGameLoopTimerSelector(timerSelector);
		}
	}

	public void userExits() {
		BonusGameActivity.instance().inputEnabled = false;
		this.revealAll();
	}

	/**
	 * Each concealed box takes a score from index taps onward, in shuffled order. For example,
	 * with 9 boxes and 3 taps, the 6 unopened boxes get scores[3] to scores[8]. So scores must
	 * hold at least taps plus the number of concealed boxes. taps is not advanced here.
	 */
	public void revealAll() {
		ArrayList<MysteryBoxBonusGameSprite> box2Visit = new ArrayList<MysteryBoxBonusGameSprite>(this.sprites.size());
		for (MysteryBoxBonusGameSprite sprite : this.sprites) {
			if(sprite.isRevealed()) {
				continue;
			}
			box2Visit.add(sprite);
		}
		GameUtils.shuffleArray(box2Visit);
		int index = this.taps;
		for (MysteryBoxBonusGameSprite sprite : box2Visit) {
			int currentScore = this.scores.get(index++);
			sprite.revealForGameOver(currentScore);
		}
		this.refreshView();
		GameLoopTimerSelector timerSelector = new GameLoopTimerSelector("revealAll", new Runnable() {
			
			@Override
			public void run() {
				handleGameOver();
			}
		}, 3.0, 0.0, true);
		GameController.instance().addGameLoopTimerSelector(timerSelector);
	}

	/**
	 * The total is clamped at zero. A nonzero total pays total × cashForBetPerLine ×
	 * maxBonusSymbol, so 7 × 50 × 3 = 1050. A zero total pays bonusConsolation instead. Cash is
	 * credited, the change event recorded and the context cached before the result is shown.
	 */
	public void handleGameOver() {
		GameContext gameContext = GameContext.instance();
		if(this.totalScore <= 0) {
			this.totalScore = 0;
		}
		long goldWon;
		if(this.totalScore != 0) {
			goldWon = this.totalScore * SlotMachineManager.instance().model.cashForBetPerLine * this.maxBonusSymbol;
		} else {
			goldWon = SlotMachineManager.instance().model.bonusConsolation;
		}

		gameContext.userInfo.setCash(gameContext.userInfo.getCash() + goldWon);
		
		ChangeEvent.BonusGameChangeEvent changeEvent = new ChangeEvent.BonusGameChangeEvent();		
		changeEvent.clientWinAmount = goldWon;
		changeEvent.boxesOpened = this.taps;
		changeEvent.time = gameContext.now();
		gameContext.addChangeEvent(changeEvent);

		gameContext.cache();
		
		String goldResult; 		
		if(this.totalScore != 0) {
			String goldWonString = String.format(Locale.ENGLISH, "$%s", GameUtils.formatCashForDisplay(goldWon, 9));
			String betPerLineString = String.format(Locale.ENGLISH, "$%s", GameUtils.formatCashForDisplay(SlotMachineManager.instance().model.cashForBetPerLine, 9));
			goldResult = String.format(Locale.ENGLISH, "%d X %d X %s = %s", this.totalScore, this.maxBonusSymbol, betPerLineString, goldWonString);
		} else {
			goldResult = String.format(Locale.ENGLISH, "$%s", GameUtils.formatCashForDisplay(goldWon, 9));
		}
		SoundEffect.play("generic__win_2_3");
		BonusGameActivity.instance().showResult(goldResult);
	}

	/**
	 * Post-increments taps, so the first tap reads scores[0] and leaves taps at 1.
	 */
	public int tapForScore() {
		return this.scores.get(this.taps++);        
	}

	/**
	 * This check has a side effect: in subtype 2, a last score of 0 sets totalScore to 0.
	 * Otherwise the round ends when taps reaches maxChoices or runs past the end of scores.
	 */
	@Override
	public boolean isGameOver() {
		boolean gameOver = false;
		
		if(this.taps == 0) {
			gameOver = false;
		} else if(this.bonusGame.gameSubtype == 2 && this.scores.get(taps-1) == 0) { // subtype == 2 - user can take or leave it
			this.totalScore = 0;
			gameOver = true;
		} else {			
			gameOver = this.taps >= this.maxChoices || this.taps >= this.scores.size();
		}
		return gameOver;
	}

	/**
	 * A sprite holds one box's layout entry and its reveal state. Its texture, label and sound are
	 * looked up from the box class's "states" dictionary under the current state name.
	 */
	public class MysteryBoxBonusGameSprite {
		protected MysteryBoxBonusGameDriveModel owner;
		protected MysteryBoxBonusGameSpriteState currentState;		
		protected StormHashMap mysteryBox;
		protected int score;
		protected int prizeStateTextureIndex;
		
		public MysteryBoxBonusGameSprite(MysteryBoxBonusGameDriveModel owner) {
			this.owner = owner;
			// -1 marks a score not yet assigned; it is replaced when the box is revealed.
			this.score = -1;
			this.reset();
		}
		public void reset() {
			this.currentState = MysteryBoxBonusGameSpriteState.CONCEALED;
			this.score = -1;
		}
		
		public StormHashMap mysteryBoxClass() {
			String boxId = (String) mysteryBox.get("boxId");
			return (StormHashMap)this.owner.bonusGame.mysteryBoxClasses.get(boxId); 
		}
		
		/**
		 * The layout stores coordinates as strings, so "x" and "z" must parse as floats.
		 */
		public float getX() {
			return Float.valueOf((String) this.mysteryBox.get("x"));
		}
		
		public float getZ() {
			return Float.valueOf((String) this.mysteryBox.get("z"));
		}

		public float getWidth() {
			return this.owner.bonusGame.mysteryBoxWidth;
		}

		public float getHeight() {
			return this.owner.bonusGame.mysteryBoxHeight;
		}

		public float boundingBoxWidth() {
			return this.owner.bonusGame.boundingBoxWidth;
		}

		public float boundingBoxHeight() {
			return this.owner.bonusGame.boundingBoxHeight;
		}

		public String stateName() {
			switch (this.currentState) {
			case CONCEALED:
				return "concealed";
			case PRIZE:
				return "prize";
			case TRAP:
				return "trap";
			}
			return "concealed";
		}

		public StormHashMap stateData() {
			String stateName = this.stateName();
			StormHashMap states = this.mysteryBoxClass().getDictionary("states");
			return states.getDictionary(stateName);
		}
		
		public Vertex position() {
			return Vertex.make(this.getX(), 0.0F, this.getZ());
		}

		/**
		 * A concealed box reacts to a point of the stage within its bounding box, centred on it.
		 */
		public boolean reactsToTapAt(Point touchPoint) {
			// The touch point's y is compared against the box's z coordinate.
			return !this.isRevealed() && Math.abs(touchPoint.x - this.getX()) <= this.boundingBoxWidth() / 2 && Math.abs(touchPoint.y - this.getZ()) <= this.boundingBoxHeight() / 2;
		}

		/**
		 * A prize box picks from its "textures" array using the index chosen at reveal time. Every
		 * other state uses its single "texture" entry. A missing name falls back to "itemLoading".
		 * Otherwise the name gets ".s8i" and is turned into a full themed URL.
		 */
		public String texture() {
			StormHashMap stateConfig = this.stateData();
			String textureName = null;

			
			if(this.currentState == MysteryBoxBonusGameSpriteState.PRIZE) {
				ArrayList<String> prizeTextures = (ArrayList<String>)stateConfig.getArray("textures");
				textureName = prizeTextures.get(this.prizeStateTextureIndex);
			} else {
				textureName = stateConfig.getString("texture");
			}
			
			String texture;
			if(textureName == null) {
				texture = "itemLoading";
			} else {
				texture = String.format(Locale.ENGLISH, "%s.s8i", textureName);
				texture = this.owner.bonusGame.completeTextureFilename(texture);
			}

			return texture;
		}

		public String getLabelText() {
			StormHashMap stateData = this.stateData();
			String labelText = stateData.getString("label");
			if(labelText == null) {
				labelText = String.valueOf(this.score);
			}
			return labelText;
		}

		public String revealParticleEffect() {
			return this.mysteryBoxClass().getString("revealParticleEffect");
		}

		public void playRevealSfx() {
			StormHashMap stateData = this.stateData();
			String revealSfx = stateData.getString("sfx");			
			if(revealSfx != null) {				
				String sfxName = MysteryBoxBonusGameDriveModel.this.bonusGame.prefixFilename(revealSfx);
				SoundEffect.play(sfxName);
			}
		}

		/**
		 * Returns false and changes nothing if the box is already open. Negative scores are stored
		 * as 0 and shown as a trap. The state is set before stateData() is read, so the prize
		 * texture count comes from the "prize" entry. Sound plays only for taps, not for the
		 * end-of-round reveal.
		 */
		public boolean doReveal(int score, boolean gameOver) {
			boolean revealDone = false;
		    if(!this.isRevealed()) {
		        this.score = score;
		        if(this.score < 0) {
		        	this.score = 0;
		        }
		        if(this.score <= 0) {
		            this.currentState = MysteryBoxBonusGameSpriteState.TRAP;
                } else {
                	this.currentState = MysteryBoxBonusGameSpriteState.PRIZE;
                	ArrayList<?> prizeTextures = this.stateData().getArray("textures");                
                	this.prizeStateTextureIndex = new Random().nextInt(prizeTextures.size());
                }
		        
                if(!gameOver) {
                	this.playRevealSfx();
                }
		        revealDone = true;
		    }
		    return revealDone;
		}
		public boolean reveal(int score) {
			return this.doReveal(score, false);
		}
		public boolean revealForGameOver(int score) {
			return this.doReveal(score, true);
		}
		
		public boolean isRevealed() {
			return this.currentState != MysteryBoxBonusGameSpriteState.CONCEALED;
		}

	}
	
	/**
	 * These forward to the view and differ from the sprite's own reveal methods, which only change
	 * the sprite's state.
	 */
	public void reveal(MysteryBoxBonusGameSprite sprite) {
		((MysteryBoxBonusGameDriveStar)this.associatedView()).reveal(sprite);		
	}
	
	public void revealForGameOver(MysteryBoxBonusGameSprite sprite) {
		((MysteryBoxBonusGameDriveStar)this.associatedView()).revealForGameOver(sprite);
	}
	
	@Override
	public void startGame() {
		super.startGame();
		
		// The take-or-leave variant shows an accept-and-quit bar; other subtypes show only the
		// score.
		if(this.bonusGame.gameSubtype == 2) { // user can take or leave it
			BonusGameActivity.instance().showAcceptAndQuitBottomView();
		} else {
			BonusGameActivity.instance().showScoreOnlyBottomView();
		}
		this.updateBottomUI();
	}
	
	public void updateBottomUI() {
		BonusGameActivity bga = BonusGameActivity.instance();
		bga.updateChoicesRemaining(this.maxChoices - this.taps);
		bga.updateScore(this.totalScore);
		// Accepting is disabled before the first pick, at the last allowed pick and once the round
		// is over. This call also triggers isGameOver's subtype-2 reset.
		if((this.taps == 0) || (this.taps == this.maxChoices) || this.isGameOver()) {
			bga.setAcceptAndQuitButtonEnabled(false);
		} else {
			bga.setAcceptAndQuitButtonEnabled(true);
		}
	}
	
	@Override
	public void stopGame() {
		super.stopGame();
		((MysteryBoxBonusGameDriveStar)this.associatedView()).stopGame();
	}
	
}
