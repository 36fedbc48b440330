/*
 * Models one snowflake with a random start position inside the given width and height, a fall
 * speed scaled by weight, and a sway phase. draw paints either a white circle or a bitmap whose
 * size pulses and whose alpha fades on counters advanced by each draw call. update moves the flake
 * and wraps it around the screen edges. All flakes share one static Paint, which each constructor
 * replaces.
 */
package com.belnelin.livewallpaper.hq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Snowflake {

	public Snowflake() {

	}

	public void addVX(float f) {
		vx += f;
	}

	public Snowflake(int width, int height, float weight, int wind,
			int obj_size_max, Bitmap bm, boolean useDrawableFlakes) {
		BM = bm;
		angle = (float) (2 * Math.PI * Math.random());
		size = (float) (1.0 + Math.random() * obj_size_max);
		x = (float) (Math.random() * width);
		y = (float) (Math.random() * height);

		vy = (1.2f+(float) Math.random()) * weight;
		this.wind = wind;
		
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		
		// Field initializers run before this body, so f_size is already true here. BM becomes a
		// 48x48 copy, and snFlakeBM stays null until the first draw scales it.
		if(f_size) BM = Bitmap.createScaledBitmap(bm, 48*1, 48*1, false);
		else
		snFlakeBM = Bitmap.createScaledBitmap(BM, obj_size_max, obj_size_max, false);		
		
		UseDRAWABLEflakes = useDrawableFlakes;
	}
	
	
	private Bitmap BM;
	private float angle;
	private float size;
	private float x;
	private float y;
	private float vx;
	private float vy;
	private int wind;
	private Bitmap snFlakeBM;
	private static Paint paint;
	private boolean UseDRAWABLEflakes = true;
	
	private int transparency = 255;
	/**
	 * The fade step lies in -19..0, where 0 keeps a flake fully opaque. Each bounce then pauses
	 * for 25..254 draw calls.
	 */
	private int transparency_speed = -(int) (Math.random()*20);
    private int transparency_silent_def = (int) (Math.random()*230)+25;
    private int transparency_silent = transparency_silent_def;
	
	private int fly_radius_speed = -1;
	private int fly_radius_def_x= 2*((int) (Math.random()*3));
	private int fly_radius_x = fly_radius_def_x;
	private int fly_radius_x_silent_def = (int) (Math.random()*10);
    private int fly_radius_x_silent = fly_radius_x_silent_def;
	
	private int delay_fly_radius_speed = 10;
	
	private int obj_size_min = (int) (Math.random()*30);
	/**
	 * The size range is min 0..29 and max from min+1 up to 96. The speed of 0..2 pixels means some
	 * flakes never pulse.
	 */
	private int obj_size_max = 1 + obj_size_min + ((int)(Math.random()*(96*1-obj_size_min)));
	private int obj_size = obj_size_min;
	private int obj_size_speed = 0 + ((int)(Math.random()*3));
	private int obj_size_speed_silent_def = (int) (Math.random()*200);
    private int obj_size_speed_silent = obj_size_speed_silent_def;
	
	
	private int delay_obj_size_speed = 10;
	
	
	private boolean f_trans = true;
	private boolean f_size = true;
	private boolean f_rotate = false;

	
	
	public void draw(Canvas canvas) {
	
	     if(!UseDRAWABLEflakes){
	    	 canvas.drawCircle(x, y, size, paint); 
	     }else{
	 		delay_obj_size_speed--;
				// The counter resets to 10 and fires once every 11 draw calls. Past a bound, the
				// speed flips and the step is undone. For example, with max 40 and speed 2, a size
				// of 42 becomes 40 with speed -2, followed by a pause.
				if(delay_obj_size_speed<0){
					delay_obj_size_speed=10;
					
				    if(obj_size_speed_silent>0) obj_size_speed_silent--; 
				    else  obj_size += obj_size_speed;  	
						
					    if (obj_size < obj_size_min || obj_size > obj_size_max) {
					    	obj_size_speed= -obj_size_speed;
					    	obj_size+=obj_size_speed;
					    	obj_size_speed_silent=obj_size_speed_silent_def;
				        }										    
				};
				
				// A new square bitmap of side 1+obj_size is created on every draw.
				if(f_size)
				snFlakeBM = Bitmap.createScaledBitmap(BM, 1+obj_size, 1+obj_size, false);
				if(f_rotate) snFlakeBM = RotateBitmap(snFlakeBM, rotate);
				if(f_trans) paint.setAlpha(transparency);
				
				
				//! Трансп 
				    if(transparency_silent>0) transparency_silent--; 
				    else  transparency += transparency_speed;  	

						    if (transparency < 0 || transparency > 255) {
				            	transparency_speed= -transparency_speed;
				            	transparency += transparency_speed;
				    	    	transparency_silent=transparency_silent_def;
				            }
				
				
	        	//! Рисуем
				canvas.drawBitmap(snFlakeBM, x, y, paint);
		     		    		
				rotate++;
				if(rotate>360) rotate=0;
	         }
		};
		
		
		 private int rotate = 0; 
		 public static Bitmap RotateBitmap(Bitmap source, float angle)
		 {
		      Matrix matrix = new Matrix();
		      matrix.postRotate(angle);
		      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		 }
		 

	public void update(int screenWidth, int screenHeight) {
		delay_fly_radius_speed--;
		
		// The sway radius steps once every 101 calls and bounces between 0 and fly_radius_def_x,
		// which is 0, 2 or 4.
		if(delay_fly_radius_speed<0){
			delay_fly_radius_speed = 100;
			
		    if(fly_radius_x_silent>0) fly_radius_x_silent--; 
		    else  fly_radius_x+= fly_radius_speed;  	
				
				if(fly_radius_x<0 || fly_radius_x> fly_radius_def_x){
					fly_radius_speed = -fly_radius_speed;
					
					fly_radius_x += fly_radius_speed;
					
			    	 fly_radius_x_silent=fly_radius_x_silent_def;
			    		
						}
				
		}

		x += (vx + 2 *  Math.sin(angle) + wind);
		// Adds the sway. With def 4, a radius of 4 shifts the flake 2 px left and a radius of 0
		// shifts it 2 px right.
		x+= (fly_radius_def_x/2 - fly_radius_x);
		y += vy;

		
		if (y > screenHeight+100)
			y = -100;

		if (y < -110)
			y = 200;

		if ((x > screenWidth)) {
			x = -40;
			// Lower y values were already wrapped above, so this only catches y between
			// screenHeight and screenHeight+100. It then damps vx by 10% and nudges the sway
			// phase, wrapping past 2π to 0.1.
			if (y > screenHeight) {
				y = 0;
				if (Math.abs(vx) > 0.01)
					vx = (float) (0.9*vx);
				
				angle = (float) (0.05+angle);
				if(angle>Math.PI*2) angle=0.1f;
			}
		}
		
		if (x < -40)
			x = screenWidth;
		if (x > screenWidth)
			x = -40;
	}
}
