/*
 * Singleton per-frame driver: run measures elapsed time, renders, then advances GameController by
 * that time.
 */
package com.belratix.app.controllers;

import com.belratix.casual.util.GameTimer;

public class RenderLoop
{
  private static RenderLoop instance;

  private GameTimer timer = new GameTimer();

  private double timeElapsed;
  private double lastTime;

  public static RenderLoop instance()
  {
    if(instance == null) instance = new RenderLoop();
    return instance;
  }

  private
  RenderLoop()
  {
  }

  protected
  void renderScene()
  {
  }

  public
  void run()
  {
    //update timing information
    timeElapsed = timer.timeElapsed();
    // Resetting right after reading makes the next run measure from this point.
    timer.reset();
    
    renderScene();
    GameController.instance().updateGameState(timeElapsed);
  }
}
