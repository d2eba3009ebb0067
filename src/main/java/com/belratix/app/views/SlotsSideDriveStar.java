/*
 * Builds and updates the line-number buttons shown down the two sides of a slot machine. The
 * constructor creates a hidden pool of alpha-blended billboards, one per configured winning line.
 * use() hides the pool, then takes a leading run of it for the left column and the following run
 * for the right, placing and texturing each button according to the machine's maximum line count
 * at the user's display level. refresh() then recolours those chosen buttons, bright when their
 * line number is within the current played lines and grey otherwise. Static tables map each
 * supported maximum (5, 9, 15, 20, 25, 30) to the 1-based line numbers shown in each column, in z
 * order.
 */
package com.belratix.app.views;

import com.belratix.app.model.SlotMachineDriveModel;
import com.belratix.app.model.SlotsSide;
import com.belratix.app.utilities.GameUtils;
import com.belratix.casual.util.GraphicsUtils;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLStateManager;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.ArrayList;
import java.util.List;

public class SlotsSideDriveStar extends DriveStar
{

  /**
   * sideBBs is the full pool, built once; leftSideBBs and rightSideBBs hold the subsets of that
   * pool chosen by the last use() call and stay empty until then, so refresh() colours nothing
   * before use().
   */
  protected List<Billboard3DPrimitive> sideBBs, leftSideBBs, rightSideBBs;
  
  public SlotsSideDriveStar(DriveModel model_)
  {
    super(model_);
  
    // Runs after super(model_) because building the pool reads the model through
    // slotMachineModel() for the texture prefix.
    this.sideBBs = allSideBillboards();  
    this.leftSideBBs  = new ArrayList<Billboard3DPrimitive>();
    this.rightSideBBs = new ArrayList<Billboard3DPrimitive>();
  }
  
  @Override
  public void dealloc()
  {
    // Calls dealloc on each billboard in all three lists, then empties the lists before the base
    // class releases its own resources.
    for(Billboard3DPrimitive bb : this.leftSideBBs)  { bb.dealloc(); }
    for(Billboard3DPrimitive bb : this.rightSideBBs) { bb.dealloc(); }
    for(Billboard3DPrimitive bb : this.sideBBs)      { bb.dealloc(); }
    
    this.leftSideBBs.clear();
    this.rightSideBBs.clear();
    this.sideBBs.clear();

    super.dealloc();
  }

  /**
   * Assumes the star's model is a SlotsSide; any other model type makes the cast throw
   * ClassCastException.
   */
  public SlotMachineDriveModel slotMachineModel() { return ((SlotsSide)model).owner; }
  
  /**
   * Hides the whole pool, then refresh() unhides and recolours only the buttons still held in the
   * left and right lists, so pool entries outside them stay hidden.
   */
  public void reset()
  {
    this.hideAllBillboards();
    this.refresh();
  }
  
  /**
   * The left and right lists reuse pool billboards, so hiding first keeps entries placed by an
   * earlier, larger layout from staying visible.
   */
  public void use()
  {    
    this.hideAllBillboards();
   
    this.leftSideBBs  = this.leftSideBillboards();
    this.rightSideBBs = this.rightSideBillboards();

    this.refresh();
  }
  
  public List<Billboard3DPrimitive> allSideBillboards() 
  {
    // All pool billboards share this single model holding one 48 by 48 quad.
    Model3D model = new Model3D(16);
    InterleavedVertex quad[] = new InterleavedVertex[4];
    for(int i = 0; i < quad.length; i++) { quad[i] = new InterleavedVertex(); }
    GraphicsUtils.makeQuad(quad, 48.f, 48.f);
    
    model.addQuad(quad);
    ArrayList<Billboard3DPrimitive> bbs = new ArrayList<Billboard3DPrimitive>();
    // The pool size equals the number of configured winning lines; the side layouts index it up to
    // 29, so a 30-line layout needs at least 30 entries.
    for(int i = 0; i < GameUtils.winningLinesConfig().size(); i++) {
      Billboard3DPrimitive bb = new Billboard3DPrimitive(this);
      bb.addModel(model);
      bb.blendMode = GLStateManager.BlendMode.BlendAlpha;
      // Starts far off-screen, hidden, with a loading texture and no depth test or write, so once
      // shown the buttons are drawn by layer rather than hidden behind scene geometry.
      bb.setPosition(Vertex.make(5000, -5000, 5000));
      bb.setTextureFile(slotMachineModel().prefixTextureFilename("itemLoading.s8i"));
      bb.setHidden(true);
      bb.setLayer(GameUtils.SLOTS_LINE_NUMBER_LAYER);
      bb.zwrite = false;
      bb.ztest = false;
      bbs.add(bb);
    }
    return bbs;
  }

  /**
   * Only the tint separates an active line button (full white) from an inactive one (grey
   * 100,100,100); both are made visible and alpha stays 255.
   */
  public void activateLine(boolean activate, Billboard3DPrimitive bb) 
  {
    if (activate) {
      bb.setColor(new Color(255, 255, 255, 255));
    } else {
      bb.setColor(new Color(100, 100, 100, 255));
    }
    bb.setHidden(false);
  }
  
  public void hideAllBillboards() { for(Billboard3DPrimitive primitive : this.sideBBs) { primitive.setHidden(true); }}

  public List<Billboard3DPrimitive> leftSideBillboards()
  {
    ArrayList<Billboard3DPrimitive> bbs = new ArrayList<Billboard3DPrimitive>();

    SlotMachineDriveModel machine = slotMachineModel();
    // A maximum without a table gives null, so an empty list is returned and the pool stays
    // hidden.
    int maxLines = machine.slotMachine.maxLinesForLevel(GameUtils.instance().userDisplayLevel);
    int[] lineIndexes = lineButtonConfigLeft(maxLines);
    if (lineIndexes != null)
    {
      switch (maxLines)
      {
        // Each case takes pool entries from index 0 upward, one per table entry, at fixed x 12 and
        // hand-picked z values.
        case 5:
          int x = 12;
          int[] zpos = { 68, 125, 260, 400, 450 };
          for (int i = 0; i < 5; i++)  {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x, 0, zpos[i]));
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i] - 1)); 
            bb.setHidden(false);
            bbs.add(bb);
          }

          // for left buttons , they must start at index 0
          
          break;
        case 9:
          x = 12;
          zpos = new int[] { 85, 125, 165, 220, 260, 300, 360, 400, 440 };
          for (int i = 0; i < 9; i++)  {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x, 0, zpos[i]));
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i] - 1)); 
            bb.setHidden(false);
            bbs.add(bb);
          }
          break;
        // Uses the same nine z positions and button count as the 9-line case.
        case 15:
          x = 12;
          zpos = new int[] { 85, 125, 165, 220, 260, 300, 360, 400, 440 };
          for (int i = 0; i < 9; i++)  {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x, 0, zpos[i]));
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i] - 1)); 
            bb.setHidden(false);
            bbs.add(bb);
          }
          break;
        case 20:
          x = 12;
          zpos = new int[] {85, 125, 165, 210, 247, 282, 315, 360, 400, 440};
          for (int i = 0; i < 10; i++) {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x, 0, zpos[i]));  
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i] - 1)); 
            bb.setHidden(false);
            bbs.add(bb);
          }
          break;
        case 25:
          // Thirteen buttons spread evenly from z 58 to z 460 in steps of 402/12 = 33.5, for
          // example button 2 at z 125; dx flips between 25 and 0 after each button, so x
          // alternates 24, -1, 24 in a zigzag, and each is scaled to 0.95.
          float z = 58.f;
          float x_ = -1.f;
          float ddx = 25.f;
          float dx = ddx;
          for (int i = 0; i < 13; i++) {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x_ + dx, 0.f, i * (460-58)/12.f + z));  
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i] - 1)); 
            bb.setScale(Vertex.make(0.95f, 1, 0.95f));
            bb.setHidden(false);
            bbs.add(bb);
            if (dx == 0)
              dx = ddx;
            else
              dx = 0;            
          }
          
          break;
        case 30:
          // Fifteen buttons at 85% scale, stepping z by 28.5 from 63, so the last (i = 14) sits at
          // 63 + 399 = 462; x zigzags between 28 and 3.
          float scale = 0.85f;
          z = 63;
          float dz = 28.5f;
          x_ = 3.f;
          ddx = 25.f;
          dx = ddx;
          
          for (int i = 0; i < 15; i++) {            
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x_ + dx, 0.f, i * dz + z));  
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i] - 1)); 
            bb.setScale(Vertex.make(scale, 1, scale));
            bb.setHidden(false);
            bbs.add(bb);
            if (dx == 0)
              dx = ddx;
            else
              dx = 0;
          }
          
          break;
      }      
    }
    
    return bbs;
  }
  
  /**
   * Mirrors leftSideBillboards on the right edge, taking the pool entries after the left column's:
   * si is the first index, equal to that layout's left button count, and i - si indexes the z
   * positions and the line table.
   */
  public List<Billboard3DPrimitive> rightSideBillboards() 
  {
    ArrayList<Billboard3DPrimitive> bbs = new ArrayList<Billboard3DPrimitive>();
    
    SlotMachineDriveModel machine = slotMachineModel();
    int maxLines = machine.slotMachine.maxLinesForLevel(GameUtils.instance().userDisplayLevel);
    int[] lineIndexes = lineButtonConfigRight(maxLines);
    if (lineIndexes != null)
    {    
      switch (maxLines)
      {
        case 5:
          // For 5 lines, pool entries 5 to 9 sit at x 898 with the same z values as the left
          // column.
          int x = 898, si = 5;
          int[] zpos = { 68, 125, 260, 400, 450};
          for (int i = si; i < 10; i++)  {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x, 0, zpos[i - si]));
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i - si] - 1)); 
            bb.setHidden(false);            
            bbs.add(bb);
          }    
          break;
        case 9: 
          x = 898; si = 9;
          zpos = new int[] { 85, 125, 165, 220, 260, 300, 360, 400, 440 };    
          for (int i = si; i < 18; i++)  {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x, 0, zpos[i - si]));
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i - si] - 1)); 
            bb.setHidden(false);            
            bbs.add(bb);
          }
          break;
        case 15:
          si = 9; x = 898; zpos = new int[] { 85, 125, 165, 220, 260, 300, 360, 400, 440 };
          
          for (int i = si; i < 18; i++)  {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x, 0, zpos[i - si]));
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i - si] - 1)); 
            bb.setHidden(false);            
            bbs.add(bb);
          }
          break;
        case 20:
          si = 10; x = 895; zpos = new int[] { 85, 125, 165, 210, 247, 282, 315, 360, 400, 440 };
          for (int i = si; i < 20; i++)  {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x, 0, zpos[i - si]));
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i - si] - 1)); 
            bb.setHidden(false);            
            bbs.add(bb);
          } 
          break;
        case 25:
          // Starts dx at 0, the opposite phase of the left column, so the right zigzag runs x 886,
          // 911, 886 with the same z spacing as the left.
          si = 13;float z = 58.f;  x = 886; float ddx = 25.f; float dx = 0;
          for (int i = si; i < 26; i++) {
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x + dx, 0.f, (i - si) * (460-58)/12.f + z));
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i - si] - 1)); 
            bb.setScale(Vertex.make(0.95f, 1, 0.95f));
            bb.setHidden(false);            
            bbs.add(bb);
            if (dx == 0)
              dx = ddx;
            else
              dx = 0;
          }
          break;
        case 30:
          // Same z steps as the left 30-line column; x alternates 888, 913 over pool indices 15 to
          // 29.
          si = 15; float scale = 0.85f; z = 63; float dz = 28.5f;  x = 888; ddx = 25.f; dx = 0;
          for (int i = si; i < 30; i++) {            
            Billboard3DPrimitive bb = this.sideBBs.get(i);
            bb.setPosition(Vertex.make(x + dx, 0.f, (i - si) * dz + z));
            bb.setTextureFile(machine.textureFileForLineButtonIndex(lineIndexes[i - si] - 1)); 
            bb.setScale(Vertex.make(scale, 1, scale));
            bb.setHidden(false);            
            bbs.add(bb);
            if (dx == 0)
              dx = ddx;
            else
              dx = 0;
          }
          break;
      }            
    }

    return bbs;
  }

  @Override
  public void refresh()
  {
    // lines is the machine's current number of played lines; each button lights when its line
    // number is at most this.
    int lines = slotMachineModel().lines;

    SlotsSide side = (SlotsSide)model;
    int maxLines = 0;
    // If the side, its owner or the slot machine is null, maxLines stays 0, both tables come back
    // null and no button is recoloured.
    if ((null != side) && 
        (null != side.owner) && 
        (null != side.owner.slotMachine))
    {
      maxLines = side.owner.slotMachine.maxLinesForLevel(GameUtils.instance().userDisplayLevel);
    }
    
    {
      int index = 0;
      int leftLineIndexes[] = lineButtonConfigLeft(maxLines);
      if (leftLineIndexes != null)
      {
        for(Billboard3DPrimitive bb : this.leftSideBBs)
        {
          if (index < leftLineIndexes.length)
          {
            int lineId = leftLineIndexes[index];
            this.activateLine(lineId <= lines, bb);
            ++index;
          }
          else
          {
            break;
          }
        }
      }        
    }
    {
      int index = 0;
      int rightLineIndexes[] = lineButtonConfigRight(maxLines);
      if (rightLineIndexes != null)
      {
        for(Billboard3DPrimitive bb : this.rightSideBBs)
        {
          if (index < rightLineIndexes.length)
          {
            int lineId = rightLineIndexes[index];
            this.activateLine(lineId <= lines, bb);
            ++index;
          }
          else
          {
            break;
          }
        }
      }
    }
    
  }

  static int[] leftLineButtonConfig5 = { 4, 2, 1, 3, 5 };
  static int[] leftLineButtonConfig9 = {4, 2, 8, 6, 1, 7, 9 , 3, 5 };
  static int[] leftLineButtonConfig15 = {4, 2, 8, 6, 1, 7, 9 , 3, 5 };
  static int[] leftLineButtonConfig20 = {4, 2, 8, 6, 10, 1, 7, 9, 3, 5 };
  static int[] leftLineButtonConfig25 = {4, 2, 24, 20, 16, 10, 1, 11, 17, 13, 21, 3, 5 };
  static int[] leftLineButtonConfig30 = {4, 28, 2, 24, 20, 16, 10, 1, 11, 17, 13, 21, 3, 29, 5 };
  
  static int[] rightLineButtonConfig5 = { 4, 2, 1, 3, 5 };
  static int[] rightLineButtonConfig9 = { 4, 2, 9, 6, 1, 7, 8 , 3, 5 };
  static int[] rightLineButtonConfig15 = {14, 12, 9, 11, 1, 10, 8, 13, 15 };
  static int[] rightLineButtonConfig20 = {18, 12, 14, 16, 11, 20, 17, 15, 13, 19 };
  static int[] rightLineButtonConfig25 = {14, 18, 12, 9, 22, 6, 1, 7, 23, 8, 19, 25, 15 };
  static int[] rightLineButtonConfig30 = {14, 26, 18, 12, 9, 22, 6, 30, 7, 23, 8, 19, 25, 27, 15 };

  /**
   * Returns each column's button count, matching the table lengths, so a 15-line maximum uses 9 a
   * side; unsupported maxima give 0.
   */
  public static int buttonsOnASideForMaxLines(int maxLines) {
    int retval = 0;
    switch(maxLines) {
      case 5:  retval = 5;  break;
      case 9:  retval = 9;  break;
      case 15: retval = 9;  break;
      case 20: retval = 10; break;
      case 25: retval = 13; break;
      case 30: retval = 15; break;
    }
    return retval;
  }
  
  /**
   * Returns the shared static array itself, not a copy, or null for an unsupported maximum; the
   * callers here only read it.
   */
  public static int[] lineButtonConfigLeft(int maxLines) {
    int[] lineButtonConfig = null;
    switch(maxLines) {
    case 5:  lineButtonConfig = leftLineButtonConfig5;  break;
    case 9:  lineButtonConfig = leftLineButtonConfig9;  break;
    case 15: lineButtonConfig = leftLineButtonConfig15;  break;
    case 20: lineButtonConfig = leftLineButtonConfig20; break;
    case 25: lineButtonConfig = leftLineButtonConfig25; break;
    case 30: lineButtonConfig = leftLineButtonConfig30; break;
    }
    return lineButtonConfig;
  }
  
  /**
   * Right-column counterpart of lineButtonConfigLeft, with the same null result for unsupported
   * maxima.
   */
  public static int[] lineButtonConfigRight(int maxLines) {
    int[] lineButtonConfig = null;
    switch(maxLines) {
    case 5 : lineButtonConfig = rightLineButtonConfig5;  break;
    case 9 : lineButtonConfig = rightLineButtonConfig9;  break;
    case 15: lineButtonConfig = rightLineButtonConfig15; break;
    case 20: lineButtonConfig = rightLineButtonConfig20; break;
    case 25: lineButtonConfig = rightLineButtonConfig25; break;
    case 30: lineButtonConfig = rightLineButtonConfig30; break;
    }
    return lineButtonConfig;
  }
  
}
