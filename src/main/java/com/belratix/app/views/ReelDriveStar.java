/*
 * Animates one slot-machine reel as a self-refreshing drive star that moves the reel's symbol
 * models along z, wrapping each from the bottom back to the top, while a spin state machine runs
 * from start to stop. spin() arms the machine, and each selfRefresh() advances it and picks a
 * per-frame step that is then added to every symbol. Spin results are read from the shared
 * SlotMachineManager model, and the symbols that wrap during alignment take their faces from them
 * so the reel settles on this reel's result. drawSpinResults() then snaps those symbols into exact
 * rows. One looping spin sound serves all reels: reel 0 starts it and the middle reel stops it.
 */
package com.belratix.app.views;

import android.view.View;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.ReelDriveModel;
import com.belratix.app.model.SlotMachineDriveModel;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.model.SymbolDriveModel;
import com.belratix.app.utilities.GameUtils;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.MessageDialogView;
import com.belratix.casual.util.GraphicsUtils;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.GLStateManager;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

public class ReelDriveStar extends SlotsSelfRefreshDriveStar {

    /**
     * Symbols move toward larger z while spinning. Visible rows sit at 147, 285 and 423
     * (FULLY_VISIBLE_Z plus FULL_HEIGHT per row). A symbol reaching BOTTOM_OUT_Z (423 + 138 = 561)
     * re-enters at TOP_IN_Z (147 - 138 = 9), so four symbols cycle over a 552-unit loop.
     */
    public static final float SYMBOL_DRIVE_STAR_FULLY_VISIBLE_Z         =   ( 147.0f);
    public static final float SYMBOL_DRIVE_STAR_BOTTOM_OUT_Z	        =   ( 561.0f);
    public static final float SYMBOL_DRIVE_STAR_FULL_HEIGHT		        =	( 138.0f);
    public static final float SYMBOL_DRIVE_STAR_TOP_IN_Z		        =	( 9.0f);
    /**
     * Each reel's symbol column sits at x = 154 + 163 * reelIndex, e.g. 480 for reel 2, and
     * RIGHT_OFFSET also spaces the backgrounds.
     */
    public static final float SYMBOL_DRIVE_STAR_LEFT_OFFSET		        =	( 154.0f);
    public static final float SYMBOL_DRIVE_STAR_RIGHT_OFFSET	        =	( 163.0f);
    private float symbolLeftX;
    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * this billboard exists by the time reset() sets its texture.
     */
    private Billboard3DPrimitive reelBackgroundBB = createReelBackgroundBB();

    private List<Integer> cachedSpinResults;
    /**
     * -1 gives wrapping symbols random faces. Values 0 to 2 take results in reverse order, 3 takes
     * a random face, and reaching 4 ends alignment. The value also selects the alignment speed.
     */
    private int nextAppearingSymbolIndex;
    /**
     * Keeps reel 0 from restarting the loop on every frame after 0.8 s. spin() clears it.
     */
    private boolean spinSoundStarted;

    public enum SpinMode {
        STOPPED,
        STARTING,
        SPINNING,
        OFFSETING,
        ALIGNING,
        STOPPING,
    }
    private SpinMode spinMode;
    /**
     * Cumulative displacement of the start curve, so each frame moves only by the difference from
     * the previous frame.
     */
    private float spinDisplacement;
    /**
     * Minimum seconds after spinStartTime before the reel may leave SPINNING.
     */
    private float spinDuration;
    /**
     * Extra seconds at top speed in OFFSETING before alignment begins.
     */
    private float spinOffset;
    private double spinStartTime;
    private double spinOffsetStartTime;
    private boolean isSpinResultsReceived;
    private double stoppingStartTime;
    /**
     * Gate for leaving SPINNING. Within this class, spin() sets it only for reel 0, so every other
     * reel waits until it is set elsewhere.
     */
    public boolean canStop;

    /**
     * All reels share one sound name, so starting or stopping it acts on every reel at once.
     */
    public static void startSpinningSound() {
        SoundEffect.play("reels_startspin", true);
    }
    public static void stopSpinningSound() {
        SoundEffect.stopLooping("reels_startspin");
    }
    /**
     * Lifecycle hooks that silence the loop in the background and resume it only if the game
     * activity still reports a spin.
     */
    public static void applicationWillResignActive() {
        ReelDriveStar.stopSpinningSound();
    }
    public static void applicationDidBecomeActive() {
        if(CallCenter.getGameActivity().isSpinning) {
            ReelDriveStar.startSpinningSound();
        }
    }

    /**
     * reset() may cache results, but the body then clears the cache and the next index again, so a
     * new reel starts with nothing cached.
     */
    public ReelDriveStar(ReelDriveModel model) {
        super(model);
        reset();
        symbolLeftX = ( SYMBOL_DRIVE_STAR_LEFT_OFFSET + SYMBOL_DRIVE_STAR_RIGHT_OFFSET * model.reelIndex);
        cachedSpinResults = null;
        nextAppearingSymbolIndex = -1;
    }

    @Override
    public void dealloc() {
        // Nulling the billboard after release makes a repeated dealloc skip it before the
        // superclass releases the rest.
        if (reelBackgroundBB != null) {
            reelBackgroundBB.dealloc();
            reelBackgroundBB = null;
        }
        cachedSpinResults = null;
        super.dealloc();
    }

    private ReelDriveModel reelModel() {
        return (ReelDriveModel)getModel();
    }

    private SlotMachineDriveModel slotMachineModel() {
        return reelModel().owner;
    }

    /**
     * Builds one alpha-blended 159 by 440 quad behind the reel, shifted 163 per reel index. Depth
     * writes and tests are off, so depth never hides it. Its texture is assigned later, in
     * reset().
     */
    private Billboard3DPrimitive createReelBackgroundBB() {
        int reelIndex = reelModel().reelIndex;

        Billboard3DPrimitive bb = new Billboard3DPrimitive(this);

        Model3D model3d = new Model3D(16);
        {
            InterleavedVertex[] vertices = new InterleavedVertex[4];
            for (int i = 0; i < 4; i++) vertices[i] = new InterleavedVertex();
            GraphicsUtils.makeQuad(vertices, 159.0f, 440.0f);
            model3d.addQuad(vertices);
        }
        bb.addModel(model3d);
        bb.blendMode = GLStateManager.BlendMode.BlendAlpha;
        bb.setPosition(Vertex.make ((74.5f + reelIndex * SYMBOL_DRIVE_STAR_RIGHT_OFFSET), 0.0f, 66.0f));
        bb.setHidden(false);
        bb.setLayer(GameUtils.SLOTS_REEL_LAYER);
        bb.zwrite = false;
        bb.ztest = false;

        return bb;
    }

    /**
     * Returns the reel to STOPPED with no pending timer and stops the shared sound. Texture and
     * cache refresh only when both the owner and its slotMachine exist. spinDisplacement is left
     * for spin() to clear.
     */
    public void reset() {
        ReelDriveStar.stopSpinningSound();

        clearTimerSelector();

        if(slotMachineModel() != null) {if( slotMachineModel().slotMachine != null) {

            String texturePath = slotMachineModel().textureFileForBackgroundFileName(slotMachineModel().slotMachine.reelBackground);
            reelBackgroundBB.setTextureFile(texturePath);
            cachedSpinResults = spinResultsFromModel();

        }}

        spinMode = SpinMode.STOPPED;
        canStop = false;
        spinDuration = 0.0f;
        spinOffset = 0.0f;
        spinStartTime = 0.0f;
        stoppingStartTime = 0.0f;
        nextAppearingSymbolIndex = -1;
    }

    @Override
    public void selfRefresh() {

        super.selfRefresh();

        if (spinMode != SpinMode.STOPPED) {
            // Each state sets deltaPosition, a fraction of the 440-unit reel height that the loop
            // at the end adds to every symbol's z.
            double now = GameContext.instance().nowAsDouble();
            double timeSinceSpinStarted = now - spinStartTime;
            float deltaPosition = 0.0f;
            AppConstants appConstants = GameContext.instance().appConstants;

            switch (spinMode) {
                case STARTING: {
                    // short pull back, a pause, then accelerate until top speed is reached
                    if (timeSinceSpinStarted <= 0.2f) {
                        // Pull-back: -1.3 t² reaches -0.052 at 0.2 s, about -23 z units.
                        // Subtracting the previous displacement gives this frame's step.
                        float displacement = (float) (timeSinceSpinStarted * timeSinceSpinStarted * -1.3f);
                        deltaPosition = displacement - spinDisplacement;
                        spinDisplacement = displacement;
                    } else if (timeSinceSpinStarted <= 0.4f) {
                        // Pause. The displacement base restarts at 0 for the acceleration curve.
                        spinDisplacement = 0.0f;
                        deltaPosition = 0.0f;
                    } else {
                        // Acceleration of 2 dt² from 0.4 s. Because deltaPosition is a per-frame
                        // difference, how soon it reaches reelSpinTopSpeed depends on how often
                        // refreshes arrive.
                        float dt = (float) (timeSinceSpinStarted - 0.4f);
                        float displacement = dt * dt * 2.0f;
                        deltaPosition = displacement - spinDisplacement;
                        spinDisplacement = displacement;
                        // Once a single frame's step reaches top speed, the reel holds constant
                        // speed and tells the owner this reel is up.
                        if (deltaPosition >= appConstants.reelSpinTopSpeed) {
                            spinMode = SpinMode.SPINNING;
                            slotMachineModel().spinStarted(reelModel().reelIndex);
                        }
                    }
                    // Only reel 0 starts the shared loop, once per spin, after 0.8 s.
                    if (timeSinceSpinStarted > 0.8f) {
                        if (reelModel().reelIndex == 0) {
                            if (!spinSoundStarted) {
                                ReelDriveStar.startSpinningSound();
                                spinSoundStarted = true;
                            }
                        }
                    }
                    break;
                }
                case SPINNING: {
                    deltaPosition = appConstants.reelSpinTopSpeed;

                    // Results are polled every frame. The reel leaves only with results in hand,
                    // spinDuration elapsed and canStop set.
                    cachedSpinResults = spinResultsFromModel();
                    if (cachedSpinResults != null) {
                        if (now > spinStartTime + spinDuration && canStop) {
                            spinMode = SpinMode.OFFSETING;
                            spinOffsetStartTime = now;
                        }
                    } else if (timeSinceSpinStarted > appConstants.spinningTimeOut || reelModel().owner.spinSlotsApiFailed) {
                        // Without results, a timeout or the failure flag stops the reel. Reel 0
                        // raises the dialog only if no failure was flagged yet, then sets the flag
                        // so every other reel stops on its next frame.
                        if(reelModel().reelIndex == 0 && !reelModel().owner.spinSlotsApiFailed) {
                            // only show this failure dialog on the first reel
                            SlotMachineManager.instance().stopAnimatingWin();
                            SlotMachineManager.instance().model.reset();
                            final MessageDialogView mdv = MessageDialogView.getViewWithFailureMessage(CallCenter.getGameActivity(), "This machine is temporarily unavailable. Please try again.", "goToLobbyAndLogin");
                            mdv.closeButton.setVisibility(View.INVISIBLE);
                            mdv.show();
                            reelModel().owner.spinSlotsApiFailed = true; // tells other drive stars to stop.
                        }

                        // Returning skips the movement loop, so the symbols freeze where they are.
                        spinMode = SpinMode.STOPPED;
                        return;
                    }
                    break;
                }
                case OFFSETING: {

                    if (reelModel() != null) {
                        if (reelModel().slotMachine() != null) {
                            // Only the middle reel, e.g. index 2 of 5, stops the shared loop, and
                            // it repeats the call on every frame while offsetting.
                            if (reelModel().reelIndex == reelModel().slotMachine().numReels / 2) {
                                ReelDriveStar.stopSpinningSound();
                            }
                        }
                    }

                    deltaPosition = appConstants.reelSpinTopSpeed;
                    // After spinOffset more seconds at top speed, the reel starts aligning and
                    // tells its model the spin is stopping.
                    if (now > spinOffsetStartTime + spinOffset) {
                        spinMode = SpinMode.ALIGNING;
                        reelModel().spinStopping();
                    }
                    break;
                }
                case ALIGNING: {
                    // The first aligning frame still moves at top speed and arms the result
                    // sequence. Each later wrap bumps the index, and the step shrinks with it:
                    // 0.2, 0.14, 0.08, 0.04, i.e. 88 down to 17.6 z units per frame.
                    if (nextAppearingSymbolIndex == -1) {
                        deltaPosition = appConstants.reelSpinTopSpeed;
                        nextAppearingSymbolIndex = 0;
                    } else if (nextAppearingSymbolIndex == 0) {
                        deltaPosition = 0.2f;
                    } else if (nextAppearingSymbolIndex == 1) {
                        deltaPosition = 0.14f;
                    } else if (nextAppearingSymbolIndex == 2) {
                        deltaPosition = 0.08f;
                    } else if (nextAppearingSymbolIndex == 3) {
                        deltaPosition = 0.04f;
                    } else if (nextAppearingSymbolIndex == 4) {
                        // After the fourth wrap, one final 0.02 step runs and the reel enters
                        // STOPPING.
                        deltaPosition = 0.02f;
                        spinMode = SpinMode.STOPPING;
                        stoppingStartTime = now;
                    }
                    break;
                }
                case STOPPING: {
                    // For 0.1 s the reel drifts back 4.4 z units per frame (-0.01 × 440). It then
                    // stops, notifies the model and redraws the results, replacing the drifted
                    // positions.
                    if (now - stoppingStartTime <= 0.1) {
                        deltaPosition = -0.01f;
                    }else{
                        SoundEffect.play("reels_stopspin");
                        spinMode = SpinMode.STOPPED;
                        reelModel().spinDidStop();
                        drawSpinResults();
                        return;
                    }

                    break;
                }
                default:
                    break;
            } // SpinMode Switch

            for (SymbolDriveModel symbol : reelModel().symbols) {
                Vertex pos = symbol.position();
                pos.z += deltaPosition* 440.0f;
                // The overshoot is kept: a symbol at z 540 moving 88 reaches 628, 67 past 561, and
                // re-enters at 9 + 67 = 76.
                if (pos.z >= SYMBOL_DRIVE_STAR_BOTTOM_OUT_Z) {
                    float displacement = pos.z - SYMBOL_DRIVE_STAR_BOTTOM_OUT_Z;
                    pos.z = SYMBOL_DRIVE_STAR_TOP_IN_Z + displacement;
                    int symbolIndex = 0;
                    // During alignment, results[2], [1] and [0] wrap in that order. The earlier
                    // ones end at larger z, matching drawSpinResults, where result i sits at 147 +
                    // 138 i.
                    if (nextAppearingSymbolIndex < 0) {
                        symbolIndex = randomSymbolIndex();
                    } else {
                        if (nextAppearingSymbolIndex < 3) {
                            // This needs cachedSpinResults to hold at least three entries.
                            symbolIndex = cachedSpinResults.get(2 - nextAppearingSymbolIndex);
                        } else {
                            symbolIndex = randomSymbolIndex();
                        }
                        nextAppearingSymbolIndex ++;
                    }
                    symbol.changeToSymbol(symbolIndex);
                }
                symbol.setPosition(pos);
            }
        }
    }

    public void spin(float duration, float offset) {

        // Ignored unless STOPPED, so calls during a spin do nothing.
        if (spinMode == SpinMode.STOPPED) {
            reset();
            spinSoundStarted = false;
            canStop = reelModel().reelIndex == 0;

            spinMode = SpinMode.STARTING;
            spinDuration = duration;
            spinOffset = offset;
            spinStartTime = GameContext.instance().nowAsDouble();
            spinDisplacement = 0.0f;
            // Puts a random face on symbols[3] at z 561; the pull-back then moves it back under
            // the bottom-out threshold. This needs at least four symbol models.
            drawNextAppearingSymbolBeforeStartingToSpin();
            setRefreshFrequency(30);
        }
    }

    private void hideAllSymbolBBs() {
        for (SymbolDriveModel model : reelModel().symbols) {
            model.setHidden(true);
        }
    }

    /**
     * Hiding everything first means that with null or short results, or fewer than four symbol
     * models, the reel shows nothing. Otherwise the first three models take results 0 to 2 at z
     * 147, 285 and 423, and the fourth stays hidden.
     */
    public void drawSpinResults() {
        List<Integer> spinResults = spinResultsFromModel();
        hideAllSymbolBBs();

        if(spinResults != null) {
            if (spinResults.size() >= 3) {
                if (reelModel().symbols.size() >= 4) {
                    for (int i = 0; i < 3; i++) {
                        SymbolDriveModel symbol = reelModel().symbols.get(i);
                        int symbolIndex = spinResults.get(i);
                        symbol.changeToSymbol(symbolIndex);
                        symbol.setPosition(Vertex.make(symbolLeftX, 0.0f, SYMBOL_DRIVE_STAR_FULLY_VISIBLE_Z + SYMBOL_DRIVE_STAR_FULL_HEIGHT * i));
                        symbol.setHidden(false);
                    }
                }
            }
        }
    }

    private void drawNextAppearingSymbolBeforeStartingToSpin() {
        int nextSymbolIndex = randomSymbolIndex();
        SymbolDriveModel symbol = reelModel().symbols.get(3);
        symbol.changeToSymbol(nextSymbolIndex);
        symbol.setPosition(Vertex.make(symbolLeftX, 0.0f, SYMBOL_DRIVE_STAR_BOTTOM_OUT_Z));
        symbol.setHidden(false);

    }
    /**
     * Returns 0 when the reel model or machine is absent or the machine has at most one symbol.
     * Otherwise randForMax gets the highest symbol index, e.g. 9 for ten symbols.
     */
    private int randomSymbolIndex() {
        int i = 0;
        if(reelModel() != null) {
            if( reelModel().slotMachine() != null) {
                int maxSymbolIndex = reelModel().slotMachine().numSymbols() - 1;
                if (maxSymbolIndex > 0)
                    i = GameUtils.randForMax(maxSymbolIndex);
            }
        }
        return i;
    }

    /**
     * Null when no result is stored or it has no entry for this reel index, which SPINNING treats
     * as still waiting.
     */
    private List<Integer> spinResultsFromModel() {
        int reelIndex = reelModel().reelIndex;
        List<List<Integer>> allSpinResults = SlotMachineManager.instance().model.lastSpinResult;
        List<Integer> spinResultForReel = allSpinResults != null && allSpinResults.size() > reelIndex ? allSpinResults.get(reelIndex) : null;
        return spinResultForReel;
    }
}
