/*
 * Holds one bitmap layer and draws it at a horizontal and vertical pixel offset. Before the
 * name-based init, callers must pass a context to initContext and the screen size to
 * initResolution. That init then loads, scales and centers an asset image. onOffsetsChanged moves
 * the layer sideways, and draw paints it only while a bitmap is loaded.
 */
package com.belnelin.livewallpaper.hq;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.io.IOException;

public class ScrollingBackground {

	private Context context;
	private float offset_top = 0;
	private float x = 0;
	private float vx = 0;
	private float offset = 0;
	private int rate;
	private Bitmap img;
    private int prevId=-99; 
    private String prevIdstring="---";
 
    private int scrHeight;    
    private int scrWidth;
    private float density;
	
    Bitmap mBufferedBitmap;
    
    public void draw(Canvas canvas){
    	if(img!=null) canvas.drawBitmap(img, offset, offset_top, null); 	
    }
    
    public void initContext(Context cont){
    	context = cont; 
    };
    public void initResolution(int scW, int scH, float dent){
    	scrWidth = scW;
    	scrHeight = scH;
    	density = dent;
    };

  private int dpToPx(int dp)
  {
    return Math.round(dp*density);
  }
    
    
	/**
	 * Decodes the drawable at 1/32 of each dimension. It decodes again only when resId differs
	 * from the id of the previous call, so repeat calls with the same id keep the current bitmap.
	 */
	public void init(Resources resources, int resId, int scrollRate){  
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=false;
 		options.inSampleSize= 32;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16*1024];
                
        if (img==null) {
        img = BitmapFactory.decodeResource(resources, resId, options);
        }        
        
       if (resId!=prevId){
			img = BitmapFactory.decodeResource(resources, resId, options);      
       }
        prevId=resId;
		vx=0;
		rate = scrollRate;
	}
	

	
	/**
	 * Recycles the old bitmap first. If "background/<name>.jpg" cannot be read, the method returns
	 * with img null, so draw paints nothing until a later load succeeds.
	 */
	public void init(Resources resources, String name, int scrollRate, boolean ScaleToWidth){
		Log.e("init", name+":"+scrollRate);	
		if (img!=null) img.recycle();
		
		img = null;
		
  		BitmapFactory.Options options = new BitmapFactory.Options();
		      options.inDither=false;           
		      options.inSampleSize = 2;
		      options.inPurgeable = true;
		      options.inInputShareable = true;
		      options.inTempStorage = new byte[16*1024];
		 
		      
        try {
		img = new BitmapScaler(context.getAssets(), "background/"+name+".jpg", scrWidth, scrHeight).getScaled(); 
		} catch (IOException e) {
		e.printStackTrace();
		return;
		}

		    
        prevIdstring=name;
        
        // Integer division centers the image. For example, with scrWidth 1080 and an image 1440
        // wide, offset is 540 - 720 = -180, so equal margins are cut from both sides. In landscape
        // the formulas use scrHeight for the horizontal offset and scrWidth for the vertical one.
        if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){        
        offset = scrHeight/2 - img.getWidth()/2;		
        offset_top = scrWidth/2 - img.getHeight()/2;
        }else{
        offset = scrWidth/2 - img.getWidth()/2;		
        offset_top = 0;
        }
            
		rate=scrollRate;
	}	
	

	public void onOffsetsChanged(float newOffset) {	
		Log.e("offset", newOffset+"");
		offset = newOffset;
	}
	
	public void recycle(){ 
		if(img!=null) img=null;
	}
	
	/**
	 * vx shrinks to 40% on each call, and x moves toward offset by vx only while it is still short
	 * of offset in the direction vx points.
	 */
	public void update(){		
		vx=(float) (0.4*vx);		
		if(vx<=0 || x>=offset) ;
		else{
			x +=vx;
		}
		
		if(vx<0 && x>offset) x+=vx;
	};
}
