/*
 * A map piece that paints its body, name label, health bar, title line, status animations and
 * queued effect sprites, and picks tiles for itself and its followers. Most of its data sits in
 * attribute slots read through Unit's getAttr methods. Flag bits come from slot 33 for a
 * layerIndex 1 piece and from slot 2 otherwise. A layerIndex 1 piece is treated as a Boss in place
 * and gets extra busy-state handling in paintEffects. canStep leaves its result in the shared
 * statics bestX and bestY, which chooseDirection and chooseTarget read right after the call.
 */
package work.entity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.constants.GameText;
import work.constants.Sprite;
import work.main.Display;
import work.main.GameScreen;
import work.main.PetMenuScreen;
import work.main.Screen;
import work.main.StatusPanel;
import app.ui.UiUtil;

public class Piece extends Unit {
	public Route effects;
	private Sprite healthBar;
	private app.sprite.Sprite attackAnim;
	private app.sprite.Sprite healAnim;
	private app.sprite.Sprite fireAnim;
	public int lastMoveX=-1;
	public int lastMoveY=-1;
	public Monster owner=null;
	//bit1为盟友 bit2为仇敌
	public byte statusFlags=0;
	private static Sprite scoreIcon=new Sprite(5640000);
	public int labelColor=GameText.colorPalette[6],labelOffset2=0;

    public static int bestX=0,bestY=0;
    private static byte[] directions=new byte[4];

	public Piece(int mapX, int mapY,byte offset, int subIndex, int flags, int value, String label) {
		super(mapX, mapY,offset, subIndex,  flags);
		this.ownerId=value;
        this.label=label;
		applyResource(flags, subIndex);
       
		// When subIndex/100000 is under 3, the middle digits are preloaded: subIndex 212345 gives
		// 2, so 123 is preloaded.
		if(subIndex/100000<3){
			int v=subIndex%100000/100;
            Utils.preload(v);
		}

		effects=new Route();
		this.attributes = new Vector( 3);
		attackAnim=app.sprite.Sprite.load(GameText.startMapId,GameText.resourcePaths[3],0);
		attackAnim.setAnimation(3,0);

		healAnim=app.sprite.Sprite.load("2010000",GameText.resourcePaths[3],0);
		healAnim.setAnimation(20,0);

        fireAnim=app.sprite.Sprite.load(GameText.startMapId,GameText.resourcePaths[3],0);
		fireAnim.setAnimation(23,0);
		
		textColor=GameText.colorPalette[0];	
		altTextColor=0;	
		
		// layerIndex must be 64 before updateHealthBar runs so that the bar is created here; paint
		// uses healthBar without a null check.
		this.layerIndex=64;

        updateHealthBar();
	}

    /**
     * Only layerIndex 64 and 1 get a bar. The first call builds the Sprite with the subtype as its
     * offset, and later calls only move that offset.
     */
    public final void updateHealthBar(){//更新血条
		if(layerIndex==64 || layerIndex==1){//角色和boss
           if(healthBar==null)
          	 healthBar=new Sprite(5961515, this.getSubtype());
           else
             healthBar.setOffset(this.getSubtype());
		}
    }
 
	public final void paint(Graphics graphics) {
		// screenY is raised by the tile height for the piece's size. labelY sits a font height
		// plus 35 pixels above screenY, and the label, title, bar and animations are all placed
		// relative to labelY.
		int screenX = TileMap.getInstance().toScreenX(mapX);
		int screenY = TileMap.getInstance().toScreenY(mapY) - TileMap.getInstance().getTileHeight(sizeX, sizeY);
		//文字行的纵坐标
		int labelY = screenY - 35 - GameText.defaultFont.getHeight();
		String values;
		int tmp,flags=layerIndex==1?getAttrInt(33):getAttrInt(2);
   
		// The body is always drawn for layer 1, but for layer 64 only in menu modes 0 and 1, or in
		// mode 4 when spawning is allowed.
		if(layerIndex==1||(layerIndex==64&&((GameScreen.menuMode==4&&PetMenuScreen.spawnAllowed)||GameScreen.menuMode<2))){
			super.paintSprite(graphics, screenX, screenY);
		}
        
		tmp=0;
			// Bit 0x1000000 draws the heal animation and shifts the ally or enemy tag 15 pixels to
			// the right.
			if ((flags&0x1000000)!=0) {
				tmp=15;
				healAnim.paint(screenX+tmp, labelY+30, graphics);
			}	
			int th=0;
			// Labels are shown when menuMode is even, for layer 1, or when the selected unit's
			// owner ID matches this piece's ownerId field.
			if ((GameScreen.menuMode&1)==0||layerIndex==1||(Unit.selected!=null&&Unit.selected.getOwnerId()==ownerId)) {
				super.paintLabel(graphics, screenX, screenY);
				if (layerIndex==64) {
                    if((statusFlags&1)!=0) UiUtil.drawText(graphics, "盟", (screenX + 8) + tmp , labelY + GameText.defaultFont.getHeight() - 4, GameText.defaultFont, labelColor);
					else if((statusFlags&2)!=0) UiUtil.drawText(graphics, "敌", (screenX + 8) + tmp , labelY + GameText.defaultFont.getHeight() - 4, GameText.defaultFont, GameText.colorPalette[2]);
				}
			
		        int x=screenX + GameText.defaultFont.stringWidth(label) / 2+2;
			// The bar is drawn only when its offset is above 1, so a subtype of 0 or 1 hides it.
			if(healthBar.getOffset()>1) healthBar.draw(graphics, x, labelY, 0);//画血条	
			byte stage=getState();
			// A nonzero state picks a title, which is drawn only with a bracketed prefix:
			// attribute 24 when this piece belongs to the selected owner, otherwise attribute 38
			// for a layer 1 piece. Other pieces draw no title, and th stays 0.
			if(stage!=0){
				String linetext=GameText.sectRoleTitles[stage+8];
				StringBuffer sb=null;
				if(Unit.selected==null||Unit.selected.getOwnerId()!=ownerId){
				   if(layerIndex==1){//boss
					  sb=UiUtil.appendString(null,"[");
					  UiUtil.appendString(sb, this.getAttrString(38));
					  UiUtil.appendString(sb,"]");
				   }
				}
				else
				{
				  sb=UiUtil.appendString(null,"[");				  
				  UiUtil.appendString(sb, getAttrString(24));
				  UiUtil.appendString(sb,"]");
				}
				if(sb!=null){
					linetext=UiUtil.appendString(sb, linetext).toString();
			        int x0 = screenX - GameText.defaultFont.stringWidth(linetext) / 2;
			        int y0 = labelY - GameText.defaultFont.getHeight();
			         int color = graphics.getColor();
			         UiUtil.drawText(graphics, linetext, x0, y0, GameText.defaultFont, labelColor);
			         graphics.setColor(color);
					// th holds the title height, so the attack animation below is drawn above the
					// title.
					th=GameText.defaultFont.getHeight();
				}
			}
			}
			
			// Bit 0x20000 plays animation 3, advanced one frame per paint. Otherwise bit 0x2000000
			// shows animation 8 at its current frame, and the same bit also draws the fire
			// animation lower down.
			if((flags&0x20000)!=0){
				attackAnim.setAnimation(3,(attackAnim.getFrameIndex())+1);
				attackAnim.paint(screenX, labelY-th, graphics);
			}else if((flags&0x2000000)!=0){
				attackAnim.setAnimation(8,attackAnim.getFrameIndex());
				attackAnim.paint(screenX, labelY-th, graphics);
			}

			
			if((flags&0x2000000)!=0){
				fireAnim.advanceFrame();
			    fireAnim.paint(screenX, labelY+55, graphics);
			}
			
			// For the player's own leader, the history count out of 5 is drawn left of the label,
			// with the score icon just left of that text. For other leaders values stays empty, so
			// the icon alone sits at the same anchor.
			if(StatusPanel.isLeaderActor(this)){
				int x=screenX-GameText.defaultFont.stringWidth(label);
				values="";
				if(this.ownerId==GameState.player.ownerId){
					StringBuffer buffer=UiUtil.appendLong(null, (long) GameState.history.size());
					UiUtil.appendString(buffer, "/");
					UiUtil.appendLong(buffer, 5L);
					values=buffer.toString();
					UiUtil.drawText(graphics,values,x+GameText.defaultFont.stringWidth(this.label)/3-GameText.defaultFont.stringWidth(values)
					,labelY, GameText.defaultFont, textColor);
				}
				scoreIcon.draw(graphics,x+GameText.defaultFont.stringWidth(this.label)/3-GameText.defaultFont.stringWidth(values)-scoreIcon.getWidth(),labelY, 0);
			}
			this.paintEffects(graphics, screenX, screenY);
	}

	/**
	 * Paints every queued effect at the piece's screen position. A finished effect is removed and
	 * o is stepped back so the next element is not skipped; an active effect advances one frame
	 * after painting.
	 */
	public void paintEffects(Graphics graphics, int x, int y) {
		app.sprite.Sprite sts;
		if (effects.slots!=null) {
			for (int o=0; o<effects.slots.size(); ++o) {
				sts=(app.sprite.Sprite)effects.slots.elementAt(o);
				sts.paint(x, y, graphics);
				if (!sts.isActive()){ 
				    effects.slots.removeElement(sts);
				    --o;
				    continue;
                }
				sts.advanceFrame();
			}
		}
		
		// For layer 1, an effect whose frame offset equals computeOffset(17) sets the display
		// busy. Once no effects remain and both Display.blocked and Boss.locked are set, the lock
		// is cleared and the screen is released.
		if(this.layerIndex==1){
			for(int i=0;i<effects.slots.size();i++){
				sts=(app.sprite.Sprite)effects.slots.elementAt(i);
				if(sts.computeOffset(17)==sts.getFrameOffset()) Display.setBusy(true, false);
			}
			
			if(effects.slots.size()==0){
				 if(Display.blocked&&Boss.locked){
					 Boss.locked=false;
		    	     Screen.setBusy(false, false);
				 }
			}
		}
	}


     /**
      * Reads attribute slot 0, not the ownerId field that the constructor sets.
      */
     public int getOwnerId() {
        return getAttrInt( 0);
     }

	public final int getId() {
		return getOwnerId();
	}

	public String getLabel() {
       	return getAttrString( 18);
    }

    public short getKind() {
    	return getAttrShort( 17);
    }
       
	public byte getState() {
    	return getAttrByte( 22);
	}

    public int getBaseValue() {
        return getAttrInt( 1);
    }

    /**
     * A byte attribute widened to int; updateHealthBar uses it as the bar's offset.
     */
    public int getSubtype() {
        return getAttrByte( 26);
    }

    /**
     * Despite its parameter names, this stores the two values as textColor and altTextColor.
     */
    public final void setTarget(int loc, int time) {
        this.textColor = loc;
        this.altTextColor= time;
    }
        
    public final void setLabelColor(int color, int colorOffset) {
        this.labelColor= color;
        this.labelOffset2 = colorOffset;
    }
        
	/**
	 * Facing is updated and movement started before Unit's own tryMove runs, when forceStop is set
	 * and the direction changes, or when the piece is stationary.
	 */
	public final boolean tryMove(byte direction, boolean forceStop, int xOffset, int yOffset) {
		if((this.facing!=direction&&forceStop)||isStationary( 0)){
			this.facing=direction;
			startMoving();
		}
        
		return super.tryMove(direction, forceStop, xOffset, yOffset);
	 }
	 
	/**
	 * Takes canStep's tile, or the start tile when canStep returns false. The byte casts wrap
	 * values past 127, so 200 becomes -56.
	 */
	public void chooseDirection(int startX, int startY, int direction, int offsetX, int offsetY) {
		if(canStep(startX,startY,direction)){
		   lastMoveX=(byte)bestX;
		   lastMoveY=(byte)bestY;
	    } else {
		   lastMoveX=(byte)startX; 
		   lastMoveY=(byte)startY;
		}
	}
	
	/**
	 * Same as chooseDirection, but the result goes into targetX/targetY.
	 */
	public final void chooseTarget(int startX, int startY, int direction, int offsetX, int offsetY) {
		if(canStep(startX,startY,direction)){
		   targetX=(byte)bestX; 
		   targetY=(byte)bestY;
		} else {
		   targetX=(byte)startX;
		   targetY=(byte)startY;
		}
	}

	/**
	 * A team member takes a free tile beside the one it follows (lastMoveX/lastMoveY).
	 */
	public final void moveTo(int startX, int startY, int direction, int offsetX, int offsetY) {
		chooseDirection(startX, startY, direction, offsetX, offsetY);
	}

	/**
	 * A follower's walk target (targetX/targetY) becomes a free tile beside the one given.
	 */
	public final void followTo(int startX, int startY, int direction, int offsetX, int offsetY) {
		chooseTarget(startX, startY, direction, offsetX, offsetY);
	}

	/**
	 * Walks along a found path to the tile, facing finalFacing at the end.
	 */
	public final void walkTo(byte tileX, byte tileY, byte finalFacing) {
		moveTo(tileX, tileY, finalFacing);
	}

	public final void setTile(int tileX, int tileY) {
		setPosition(tileX, tileY);
	}
	
	/**
	 * Fills the shared directions array with a probe order for direction 0 to 3; any other value
	 * reuses the order left by the previous call. Each probe is one diagonal step: 0 is (+1,+1), 1
	 * is (+1,-1), 2 is (-1,-1), 3 is (-1,+1).
	 */
	public static boolean canStep(int startX,int startY,int direction){
		switch(direction){
		 case 0:
			directions[0]=2;
		    directions[1]=3;
		    directions[2]=1;
		    directions[3]=0;
		    break;
		 case 1:
			directions[0]=3;
		    directions[1]=0;
		    directions[2]=2;
		    directions[3]=1;
		    break;
		 case 2:
			directions[0]=0;
		    directions[1]=3;
		    directions[2]=1;
		    directions[3]=2;
		    break;
		 case 3:
			directions[0]=1;
		    directions[1]=0;
		    directions[2]=2;
		    directions[3]=3;
		    break;
		  default: break; 
		}
		

		int idx = 0;
		if(directions!=null){
			while (idx < directions.length) {			
				int srcY=startY, srcX=startX;				
                switch((int)directions[idx]){
                 case 0:
                    srcX += 1;
                    srcY += 1;
                    break;
                 case 1:
					srcX += 1;
					srcY -= 1;
 					break;
				 case 2:
					srcX -= 1;
					srcY -= 1;
 					break;
			     case 3:
 					srcX -= 1;
					srcY += 1;
					break;
				}
				
				// The first probed tile for which isWalkable returns false becomes bestX/bestY.
				// With start (5,5) and direction 0 the first probe is (4,4).
				if(!TileMap.getInstance().isWalkable(srcX,srcY)){
					bestX=srcX;
					bestY=srcY;
					return true;
			    }
				++idx;
		    }
		}
		
		// On false, bestX and bestY keep their earlier values.
		return false;
	}
	


 /**
  * Puts a piece on a tile at rest: lastMove coordinates are reset to -1, the pending facing is set
  * and movement stops. A layer 1 piece must be a Boss because of the cast, and the map is centred
  * on it.
  */
 public static void place(Piece piece, int startX, int startY, byte facing) {
		piece.setPosition(startX, startY);
		piece.lastMoveY=piece.lastMoveX=-1;
		piece.pendingFacing=facing;
		piece.stopMoving();
		
		if(piece.layerIndex==1){
		  ((Boss)piece).updateIfMoved(true);
          TileMap.getInstance().centerOn(piece);
		}

    }  
 
}
