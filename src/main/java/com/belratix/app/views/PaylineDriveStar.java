/*
 * Draws the slot machine's paylines as coloured 3D line billboards and blinks them during a win
 * animation. Construction builds one hidden billboard per configured winning line; configureLines
 * then gives each side-button line its point path from the static tables and its colour. refresh
 * shows or hides the billboards from the payline model's display flags, the selected line count
 * and the set of animated paylines. startWinAnimation and stopWinAnimation switch periodic
 * self-refresh on and off, and selfRefresh toggles the lines and drives the symbol animations. The
 * animation fields hold the state shared between these calls, and reset clears it.
 */
package com.belratix.app.views;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.PaylineModel;
import com.belratix.app.model.ReelDriveModel;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.model.SlotMachineDriveModel;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.model.SymbolDriveModel;
import com.belratix.app.utilities.GameUtils;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.GLStateManager;
import com.belratix.dolphin.drive.LineBillboard;
import com.belratix.dolphin.drive.LineModel3D;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Payline view whose model must be a PaylineModel, since every accessor casts to it.
 */
public class PaylineDriveStar extends SlotsSelfRefreshDriveStar {

	// MODEL
	public PaylineModel line() { return (PaylineModel)model; }	// safe to call superclass's model
	/**
	 * Can return null, which configureLines checks for; refresh and animatedSymbols use the result
	 * without a check.
	 */
	public SlotMachineDriveModel slotMachineModel() {
		return line().owner;
	}

	public PaylineDriveStar(DriveModel model) {
		super(model);
		
		this.clearTimerSelector();
		
		// Builds the billboards eagerly because dealloc and hideAllBillboards read the field
		// directly and would fail on a null list.
		this.allLineBBs();
	}

	@Override
	public void dealloc() {
		// Each billboard is released before the list is emptied, and the superclass is torn down
		// last.
		for (Billboard3DPrimitive bb : allLineBBs) {
			bb.dealloc();
		}
		allLineBBs.clear();
		
		super.dealloc();
	}

	/**
	 * Indexed by 0-based line index; it is filled lazily by allLineBBs and holds one entry per
	 * winning-line config entry.
	 */
	protected ArrayList<LineBillboard> allLineBBs;
	/**
	 * Time the win animation started, from GameContext.nowAsDouble; zero means no animation, and
	 * selfRefresh skips blinking while it is zero.
	 */
	protected double winAnimationStartTime = 0;
	protected boolean animationActive = false;
	/**
	 * Last blink phase applied, so selfRefresh changes visibility only when the phase flips.
	 */
	protected boolean blinkState = false;
	
	// interface to Payline Drive Model and Model Manager
	public void reset() {
		// Clears the animation state before rebuilding the line shapes and visibility, so a later
		// selfRefresh does not blink the lines.
		this.animationActive = false;
		this.winAnimationStartTime = 0;
		this.blinkState = false;
		this.clearTimerSelector();
		this.configureLines();
		this.refresh();
	}
		
	/**
	 * Lazily creates the billboards, each with a one-vertex placeholder model, white colour, alpha
	 * blending and hidden; configureForLine later swaps in the real geometry.
	 */
	public ArrayList<LineBillboard> allLineBBs() {
		if (this.allLineBBs == null) {
			// The same one-vertex array is passed to every placeholder model.
			Vertex vertices[] = new Vertex[1];
			vertices[0] = Vertex.make(0f,0f,0f);
			
			ArrayList<LineBillboard> bbs = new ArrayList<LineBillboard>();

			// The billboard count follows winningLinesConfig, not maxLines, so indexes from any
			// supported line layout can be looked up.
			for (int i=0; i<GameUtils.winningLinesConfig().size(); ++i) {
				LineBillboard lineBillboard = new LineBillboard(this);

				lineBillboard.setLayer(GameUtils.SLOTS_LINE_LAYER);
				lineBillboard.setPosition(Vertex.make(0.0f,0.0f,0.0f));
				lineBillboard.setOffset(Vertex.make(0f,0f,0f));

				LineModel3D lineModel = new LineModel3D(vertices,1);
				lineModel.setWidth(GameContext.instance().appConstants.paylineWidth);
				lineModel.refreshVertices();
				lineBillboard.setModel(lineModel);
				lineBillboard.setTextureFile("line_segment.s8i");
				lineBillboard.setColor(new Color(255,255,255,255));
				lineBillboard.blendMode = GLStateManager.BlendMode.BlendAlpha;
				lineBillboard.setHidden(true);
				bbs.add(lineBillboard);
			}
			this.allLineBBs = bbs;
		}
		return this.allLineBBs;
	}
	
	public void activateLine(LineBillboard bb) {
		bb.setHidden(false);
	}
	
	public void hideAllBillboards() {
		for (LineBillboard billboard : allLineBBs) {
			billboard.setHidden(true);
		}
	}
	
	/**
	 * Rebuilds geometry for the lines reachable from the left and right side buttons, for the
	 * maximum line count at the user's display level.
	 */
	public void configureLines() {
		this.hideAllBillboards();

		SlotMachineDriveModel machine = this.slotMachineModel();
		
		// Without a machine the lines stay hidden, because hideAllBillboards has already run.
		if (machine == null || machine.slotMachine == null) {
			return;
		}
		
		// setup the payLines
		int maxLines = machine.slotMachine.maxLinesForLevel(GameUtils.instance().userDisplayLevel);
		int buttonsOnASide = SlotsSideDriveStar.buttonsOnASideForMaxLines(maxLines);
		int[] lineIndexes = SlotsSideDriveStar.lineButtonConfigLeft(maxLines);
		int i,lineIndex;
		
		// configure left side lines
		for (i=0;i<buttonsOnASide;i++) {
			// Button configs hold 1-based line ids; subtracting one gives the billboard and table
			// row, so id 1 maps to row 0.
			lineIndex = lineIndexes[i] - 1;
			LineBillboard lineBillboard = this.allLineBBs().get(lineIndex);
			configureForLine(lineIndex,maxLines,lineBillboard);
		}
		lineIndexes = SlotsSideDriveStar.lineButtonConfigRight(maxLines);
		for (i=0;i<buttonsOnASide;i++) {
			lineIndex = lineIndexes[i] - 1;
			LineBillboard lineBillboard = this.allLineBBs().get(lineIndex);
			// configureForLine unhides a line it builds, so a line id that appears on both sides
			// is built only once.
			if (lineBillboard.isHidden()) {
				configureForLine(lineIndex,maxLines,lineBillboard);
			}
		}
	}
	
	/**
	 * Decodes one table row into a LineModel3D and shows the billboard; a null row or a zero point
	 * count leaves it hidden.
	 */
	public void configureForLine(int lineIndex, int maxLines, LineBillboard lineBillboard) {
		Vertex vertices[];
		int j;

		Color color = this.colorForLine(lineIndex);
		int[] vertexData = this.payLineVertexDataForLine(lineIndex,maxLines);
		if (vertexData != null) {
			// Ten slots cover the longest table row, which has nine points.
			vertices = new Vertex[10];
			j = 0;
			// The first entry is the point count and x,z pairs follow, with y fixed at 0; for
			// example the row {3,30,90,485,450,930,90} gives points (30,0,90), (485,0,450) and
			// (930,0,90).
			int length = vertexData[j++];
			if (length > 0) {
				for (int vi = 0; vi < length; ++vi) {
					float x = vertexData[j++];
					float y = 0;
					float z = vertexData[j++];
					vertices[vi] = Vertex.make(x,y,z);
				}
				LineModel3D lineModel = new LineModel3D(vertices,length);
				lineModel.setWidth(GameContext.instance().appConstants.paylineWidth);
				lineModel.refreshVertices();
				lineBillboard.setModel(lineModel);
				lineBillboard.setColor(color);
				lineBillboard.setLayer(GameUtils.SLOTS_LINE_LAYER + lineIndex);
				lineBillboard.setHidden(false);
			}
		}
	}
	
	/**
	 * Runs on each timer tick and also once directly from startWinAnimation.
	 */
	@Override
	public void selfRefresh() {
		super.selfRefresh();
		
		// Blinking needs an active animation, the model's blinking flag and a recorded start time.
		if (this.animationActive && this.line().blinkingLines && this.winAnimationStartTime != 0) {
			double timeElapsed = GameContext.instance().nowAsDouble() - this.winAnimationStartTime;
			// Only the fractional second of elapsed time sets the phase: lines are on for
			// fractions below 0.7 and off from 0.7 to 1; for example 3.75 seconds elapsed gives
			// 0.75, so the lines are off.
			double decimal = timeElapsed - (long)timeElapsed;
			boolean myBlinkState = true;
			if( decimal >= 0.7) {
				myBlinkState = false;
			}
			// On a phase change, on re-applies visibility through refresh and off hides every
			// billboard.
			if (myBlinkState != this.blinkState) {
				this.blinkState = myBlinkState;
				if (this.blinkState) {
					this.refresh(); 
				} else {
					this.hideAllBillboards();
				}
				
			} 
			if (!SlotMachineManager.instance().model.animatePaylinesOnly) {
				ArrayList<SymbolDriveModel> animatedSymbols = this.animatedSymbols();
				Object keysArray[] = this.line().animatedPaylines.keySet().toArray();
				int matches = animatedSymbols.size();
				// The first key of animatedPaylines is parsed as the line index passed to the
				// symbols, and the number of animated symbols goes with it as the match count.
				int lineIndex = Integer.parseInt(keysArray[0].toString());
				for (SymbolDriveModel symbol : animatedSymbols) {
					symbol.animateForLine(lineIndex,myBlinkState,matches,timeElapsed);
				}
			}
		}
	}
	
	/**
	 * Collects the reel symbols to animate for the first key in animatedPaylines; with no key the
	 * list is empty.
	 */
	public ArrayList<SymbolDriveModel> animatedSymbols() {
		ArrayList<SymbolDriveModel> animatedSymbols = new ArrayList<SymbolDriveModel>();
		Object keysArray[] = this.line().animatedPaylines.keySet().toArray();
		if (keysArray.length >= 1) {
			String strLineIndex = keysArray[0].toString();
			if (strLineIndex != null) {
				int i,slotIndex;

				// For regular symbols the won line from the machine's lastWonLinesMap gives the
				// positions; for example symbolCount 3 on five reels takes reels 0, 1 and 2 only.
				if (this.line().animateSymbolType == GameContext.instance().appConstants.slotMachineSymbolTypeRegular){
					SlotMachine.SlotMachineWinningLine winningLine = (SlotMachine.SlotMachineWinningLine) SlotMachineManager.instance().model.lastWonLinesMap.get(strLineIndex);
					int symbolCount = winningLine.symbolCount;
					ArrayList<String> lineSlotIndices = winningLine.slotIndices;
					for (i = 0; i < SlotMachineManager.instance().model.slotMachine.numReels && symbolCount > 0; symbolCount--, i++){
						// slotIndices holds one position per reel as text, and it picks that
						// reel's entry in its symbols list.
						String slotIndexText = lineSlotIndices.get(i);
						if (slotIndexText != null) {
							slotIndex = Integer.parseInt(slotIndexText);
							ReelDriveModel reelModel = SlotMachineManager.instance().model.reelDriveModels.get(i);
							ArrayList<SymbolDriveModel> symbols = reelModel.symbols;
							SymbolDriveModel symbol = symbols.get(slotIndex);
							animatedSymbols.add(symbol);
						}
					}
				}
				else {
					// For other symbol types every reel is checked at the line's configured
					// positions, and only symbols whose type matches animateSymbolType are kept.
					String[] marks = GameUtils.winningLinesConfig().get(Integer.parseInt(strLineIndex));
					List<String> lineSlotIndices = Arrays.asList(marks);
					for (i = 0; i < SlotMachineManager.instance().model.slotMachine.numReels; i++){
						String slotIndexText = lineSlotIndices.get(i);
						if (slotIndexText != null) {
							slotIndex = Integer.parseInt(slotIndexText);
							ReelDriveModel reelModel = SlotMachineManager.instance().model.reelDriveModels.get(i);
							ArrayList<SymbolDriveModel> symbols = reelModel.symbols;
							SymbolDriveModel symbol = symbols.get(slotIndex);
							
							int symbolType, symbolIndex;
							
							symbolIndex = symbol.symbolIndex;
							symbolType = this.slotMachineModel().slotMachine.symbolTypeAtSymbolIndex(symbolIndex);
							if(symbolType == this.line().animateSymbolType) {
								animatedSymbols.add(symbol);
							}
						}
					}
				}
			}
		}
		return animatedSymbols;
	}
	
	@Override
	public void refresh() {
		// lineId is the 1-based button id and lineIndex the 0-based billboard index.
		int lineIndex,lineId;
		if (this.line().displayingLines || this.line().blinkingLines) {
			int lines = this.slotMachineModel().lines;
			int maxLines = this.slotMachineModel().slotMachine.maxLinesForLevel(GameUtils.instance().userDisplayLevel());
			int buttonsOnASide = SlotsSideDriveStar.buttonsOnASideForMaxLines(maxLines);
			int[] lineIndexes = SlotsSideDriveStar.lineButtonConfigLeft(maxLines);
			for (int i=0;i<buttonsOnASide;i++) {
				lineId = lineIndexes[i];
				lineIndex = lineId - 1;
				// While only displaying, a line is shown when its id is within the selected line
				// count; with 9 lines, ids 1 to 9 are on.
				boolean on = lineId <= lines;
				if (this.line().blinkingLines) {
					// While blinking, that rule is overridden: a line is on only if
					// animatedPaylines has its 0-based index as a string key.
					on = this.line().animatedPaylines.get(Integer.toString(lineIndex)) != null;
				}
				LineBillboard lineBillboard = this.allLineBBs().get(lineIndex);
				lineBillboard.setHidden(!on);
			}
			lineIndexes = SlotsSideDriveStar.lineButtonConfigRight(maxLines);
			for (int i=0;i<buttonsOnASide;i++) {
				lineId = lineIndexes[i];
				lineIndex = lineId - 1;
				boolean on = lineId <= lines;
				if (this.line().blinkingLines) {
					on = this.line().animatedPaylines.get(Integer.toString(lineIndex)) != null;
				}
				// Right-side lines go through the same rules, so a line on both sides gets the
				// same result twice.
				LineBillboard lineBillboard = this.allLineBBs().get(lineIndex);
				lineBillboard.setHidden(!on);
			}
		} else {
			this.hideAllBillboards();
		}
	}
	
	public void startWinAnimation() {
		// The start time is set before selfRefresh so that its non-zero time check passes on this
		// first call.
		this.winAnimationStartTime = GameContext.instance().nowAsDouble();
		
		this.animationActive = true;
		// blinkState is still false and the elapsed fraction is near zero, so this first call
		// switches the lines on at once.
		this.selfRefresh();
		// Periodic self-refresh is turned on only after the first frame has been drawn.
		this.setRefreshFrequency(30);
	}
	
	public void stopWinAnimation() {
		// The timer is cleared first so that no tick can redraw lines while they are being hidden.
		this.clearTimerSelector();
		this.blinkState = false;
		this.hideAllBillboards();
		if (!SlotMachineManager.instance().model.animatePaylinesOnly) {
			ArrayList<SymbolDriveModel> animatedSymbols = this.animatedSymbols();
			Object keysArray[] = this.line().animatedPaylines.keySet().toArray();
			// Symbols are told to stop only when a payline is animated, and only when the machine
			// animates more than paylines.
			if (keysArray.length > 0) {
				for (SymbolDriveModel symbol : animatedSymbols) {
					symbol.stopWinAnimation();
				}
			}
		}
		// Resetting these fields makes any later selfRefresh skip the blink logic.
		this.animationActive = false;
		this.winAnimationStartTime = 0;
	}
	
	// Color storage
	static final private Color colors[] = {
		new Color(254,250,91,255),		// yellow
		new Color(0,147,75,255),			// green
		new Color(105,210,78,255),		// lime
		new Color(0,182,219,255),			// aquamarine
		new Color(154,88,174,255),		// lavendar
		new Color(71,93,172,255),			// blue
		new Color(202,53,167,255),		// puce
		new Color(255,161,62,255),		// orange
		new Color(255,0,22,255),			// red
		new Color(245,165,90,255),		// clear orange
		new Color(125,91,148,255),
		new Color(255,120,202,255),		// lt puce
		new Color(154,219,177,255),		// lt aquamarine
		new Color(255,213,128,255),		// lt orange
		new Color(191,31,45,255),			// Brick
		new Color(254,235,82,255),		// YellowTop
		new Color(208,0,19,255),
		new Color(154,117,87,255),
		new Color(103,161,83,255),
		new Color(158,0,75,255),
		new Color(186,219,108,255),
		new Color(150,233,250,255),
		new Color(144,227,104,255),
		new Color(112,179,110,255),
		new Color(238,118,186,255),
		new Color(191,31,45,255),			// Brick again
		new Color(255,161,62,255),		// orange again
		new Color(105,210,78,255),		// lime again
		new Color(71,93,172,255),			// blue again
		new Color(154,88,174,255),		// lavendar again
	};
	
	// each row: point count, then x,z pairs of the line's points

    static int lines5[][] =  {
        {2,30,285,930,285},
        {2,30,148,930,148},
        {2,30,424,930,424},
        {3,30,90,485,450,930,90},
        {3,30,480,485,120,930 , 480},
    };
	
    /**
     * Nine-line layout; it has the same format as lines5 and one row per line index.
     */
    static int lines9[][] =  {
        {2,30,285,930,285},
        {2,30,148,930,148},
        {2,30,424,930,424},
        {3,30,100,485,450,930, 100},
        {3,30,470,485,120,930 ,470},
        {6,30,245,150,245,320,110, 650, 110, 810, 245, 930, 245},
        {6,30,325,150,325,320,460,650,460, 810, 325, 930, 325},
        {4,30,190,320,190,650,385, 930, 385},
        {4,30,385,320,385,650,190, 930, 190},
    };
	
    /**
     * Fifteen-line layout; rows that begin at x 930 list their points from right to left, and the
     * line is drawn through the points in the order given.
     */
    static int lines15[][] =  {
        {2,30,285,930,285},
        {2,30,148,930,148},
        {2,30,424,930,424},
        {3,30,100,485,450,930, 100},
        {3,30,470,485,120,930 ,470},
        {6,30,245,150,245,320,110, 650, 110, 810, 245, 930, 245},
        {6,30,325,150,325,320,460,650,460, 810, 325, 930, 325},
        {4,30,190,320,190,650,385, 930, 385},
        {4,30,385,320,385,650,190, 930, 190},
        {6,30,235,150,235,320,450,650,120,810,315,930,315},
        {6,930,255,810,255,650,450,320,120, 150,335, 30,335},
        {6,930,140,810,140,650,275,320,275,150,140,30,140 },
        {6,930,432,810,432,650,295,320,295,150,432, 30,432},
        {7,930, 105, 810, 105, 640, 260, 485, 140,330,260,150,105,30,105},
        {7,930, 465, 810, 465, 640, 305, 485, 430,330,305,150,465,30,465},
    };
	
    /**
     * Twenty-line layout; payLineVertexDataForLine picks it when maxLines is 20.
     */
    static int lines20[][] =  {
        {2,30,305,930,305},
        {2,30,148,930,148},
        {2,30,424,930,424},
        {3,30,100,485,450,930, 100},
        {3,30,470,485,120,930 ,470},
        {6,30,235,150,235,320,110, 650, 110, 810, 235, 930, 235},
        {6,30,340,150,340,320,462,650,462, 810, 340, 930, 340},
        {4,30,190,320,190,650,385, 930, 385},
        {4,30,385,320,385,650,190, 930, 190},
        {6,30,270,150,270,320,450,650,120,810,315,930,315},
        {6,930,270,810,270,650,450,320,120, 150,315, 30,315},
        {6,930,140,810,140,650,275,320,275,150,140,30,140 },
        {6,930,433,810,433,650,295,320,295,150,433, 30,433},
        {7,930, 180, 810, 180, 640, 260, 485, 140,330,260,150,180,30,180},
        {7,930, 395, 810, 395, 640, 305, 485, 430,330,305,150,395,30,395},
        {5,930,245,650,245,485,110,320,245,30,245},
        {5,930,330,650,330,485,450,320,330,30,330},
        {5,930,110,650,110,485,460,320,110,30,110},
        {5,930,462,650,462,485,110,320,462,30,462},
        {8,910,295,885,295,810,120,650,430,320,430,150,120,75,295,50,295},
    };
    
    // this table counts on an ordered array matching the user's selected lines (by index)
    static int lines25[][] =  {
        {2,30,283,920,283},
        {2,30,113,930,113},
        {2,30,448,930,448},
        {3,40,70,485,450,920,70},
        {3,40,495,485,120,920,495},
        {6,30,248,150,248,320,105,650,105,810,248,930,248},
        {6,30,313,150,313,320,465,650,465,810,315,930,315},
        {4,30,182,320,182,650,382,930,382},
        {4,30,382,320,382,650,180,930,180},
        {6,30,258,150,258,320,450,650,120,810,305,930,305},
        {6,930,238,810,238,650,450,320,120,150,323,30,323},
        {6,930,146,810,146,650,275,320,275,150,146,30,146},
        {6,930,372,810,372,650,295,320,295,150,372,30,372},
        {7,930, 80, 810, 80, 640, 260, 485, 140, 330, 260, 150, 80, 30, 80},
        {7,930, 482, 810, 482, 640, 305, 485, 430, 330, 305, 150, 482, 30, 482},
        {9,30,215,100,215,150,250,320,250,485,110,650,250,810,250,860,215,930,215},
        {9,930,345,860,345,810,310,650,310,485, 450, 310, 310, 150, 310, 100, 345, 30, 345},
        {5,930,121,650,121,485,460,320,121,30,121},
        {5,930,413,650,413,485,110,320,413,30,413},
        {6,930,190,810,190,650,430,320,430,150,190,30,190},
        {6,30,423,150,423,320,130,650,130,810,423,920,423},
        {7,910, 205, 850, 205, 650, 455, 485, 110,320,455,110,205,50,205},
        {7,910, 355, 850, 355, 650, 120, 485, 460,320,120,110,355,50,355},
        {7,930, 155, 810, 155, 650, 430, 485, 155, 320, 430, 150, 155, 30, 155},
        {7,930, 438, 810, 438, 650, 150, 485, 438, 320, 150, 150, 438, 30, 438},
    };
	
	/**
	 * Thirty-line layout; its 30 rows line up with the 30 entries of the colour table.
	 */
	static int lines30[][] =  {
		{2,30,280,930,280},
		{2,50,137,910,137},
		{2,50,425,910,425},
		{3,50,70,485,450,910,70},
		{3,50,490,485,120,910,490},
        {6,50,253,150,253,320,105,650,105,810,253,910,253},
        {6,50,307,150,307,320,465,650,465,810,307,910,307},
		{4,50,193,320,193,650,367,910,367},
		{4,50,367,320,367,650,193,910,193},
        {6,50,262,150,262,320,450,650,120,810,297,910,297},
        {6,910,262,810,262,650,450,320,120,150,317,50,317},
        {6,930,170,810,170,650,275,320,275,150,170,30,170},
        {6,910,377,810,377,650,295,320,295,150,377,50,377},
        {7,910, 80, 810, 80, 640, 260, 485, 140, 330, 260, 150, 80, 50, 80},
        {7,910, 490, 810, 490, 640, 305, 485, 430, 330, 305, 150, 490, 50, 490},
        {9,30,222,100,222,150,250,320,250,485,110,650,250,810,250,860,222,930,222},
        {9,930,340,860,340,810,310,650,310,485, 450, 310, 310, 150, 310, 100, 340, 30, 340},
        {5,910,147,650,147,485,460,320,147,50,147},
        {5,930,395,650,395,485,110,320,395,30,395},
        {6,910,187,810,187,650,430,320,430,150,187,50,187},
        {6,30,403,150,403,320,130,650,130,810,403,930,403},
		{7,930, 232, 810, 232, 650, 455, 485, 110,320,455,150,232,30,232},
		{7,930, 330, 810, 330, 650, 120, 485, 460,320,120,150,330,30,330},
		{7,930, 160, 810, 160, 650, 430, 485, 160,320,430,150,160,30,160},
		{7,910, 415, 810, 415, 650, 150, 485, 415,320,150,150,415,50,415},
		{6,930, 112, 810, 112, 650, 460, 320, 112, 150, 450, 30, 450},
		{6,930, 450, 810, 450, 650, 112, 320, 460, 150, 112, 30, 112},
		{7,30, 103, 150, 103, 320, 460, 485, 283, 650, 460, 810, 103, 930, 103},
		{7,30, 460, 150, 460, 320, 110, 485, 283, 650, 110, 810, 460, 930, 460},
		{7,930, 273, 810, 273, 650, 100, 485, 100, 150, 465, 70, 273, 30, 273},
	};
	
	/**
	 * Chooses the table by maxLines and returns the row for lineIndex; an unsupported maxLines
	 * returns null, and an index past the table's rows throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] payLineVertexDataForLine(int lineIndex,int maxLines) {
		int[] vertexData = null;
		
		switch(maxLines) {
			case 5:  vertexData = lines5[lineIndex];
				break;
			case 9:  vertexData = lines9[lineIndex];
				break;
			case 15: vertexData = lines15[lineIndex];
				break;
			case 20: vertexData = lines20[lineIndex];
				break;
			case 25: vertexData = lines25[lineIndex];
				break;
			case 30: vertexData = lines30[lineIndex];
				break;
		}
		return vertexData;
	}

	/**
	 * Indexes 0 to 29 map to the 30-entry colour table, and any other index gets a new opaque
	 * white colour.
	 */
	public static Color colorForLine(int lineIndex) {
		Color color;
		if (lineIndex >= 0 && lineIndex <= 29) {
			color = colors[lineIndex];
		} else {
			color = new Color(255,255,255,255);
		}
		return color;
	}
}
