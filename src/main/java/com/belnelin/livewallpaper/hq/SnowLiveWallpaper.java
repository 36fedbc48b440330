/*
 * Runs a live wallpaper whose engine draws a background image, an optional foreground layer and a
 * list of snowflakes. Each snowflake falls and wraps around the screen. Settings live in a
 * SharedPreferences file named after the package. Any change to it rebuilds the flakes and reloads
 * the background through init. Drawing runs as a self-rescheduling loop: updateAndRender locks the
 * canvas, steps every object, draws, then posts itself again after delay ms. Hiding the wallpaper
 * or destroying the surface removes the pending post.
 */
package com.belnelin.livewallpaper.hq;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class SnowLiveWallpaper extends WallpaperService {

	/**
	 * A Handler built with no looper argument runs the runner on the thread that created the
	 * service.
	 */
	private final Handler handler = new Handler();

	/**
	 * Both start at 0 and are set in onSurfaceChanged. Flakes built before then all spawn at
	 * (0,0), so onSurfaceChanged rebuilds them with the real size.
	 */
	private int height;
	private int width;
	
	private boolean FuseForeGround;


	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	/**
	 * Remembers the theme name so onSurfaceChanged can reload it at the new resolution.
	 */
	private String lastSelectedImg="";

	class SnowEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		private ArrayList<Snowflake> array;
		private int delay;
		private SharedPreferences prefs;
		private final Runnable runner = new Runnable() {
			@Override
			public void run() {
				updateAndRender();
			}
		};
		private float prevX;
		
		private ScrollingBackground background;
		private ScrollingBackground foreground;

		public SnowEngine (){
			super();
			
			background = new ScrollingBackground();
			background.initContext(getBaseContext());
			
			foreground = new ScrollingBackground();
			foreground.initContext(getBaseContext());			
		}
		

		public void draw(Canvas canvas) {
			background.draw(canvas);
		    if(FuseForeGround) foreground.draw(canvas);    
				
		    for (Snowflake flake : array) flake.draw(canvas);
		}

		public void init(int numFlakes, float weight, int size, int wind,
				int delay, String theme, String backG, String foreG, boolean UseBMflakes, boolean fitOverlay, boolean useForeGround) {
			           
			FuseForeGround=useForeGround;
			
			prevX = 0;
			if (array != null) {
				array.clear();
			} else {
				array = new ArrayList<Snowflake>();
			}
			this.delay = delay;
			
			
			// Each flake picks one of the drawables "snow1" to "snow9" and decodes its own copy of
			// that bitmap.
			for (int index = 0; index < numFlakes; index++){
				int rid = new Random().nextInt(9)+1;	
				int resID = getResources().getIdentifier("snow"+rid, "drawable", getPackageName());								    			    
			  					array.add(new Snowflake(width,
						height, weight, wind, size, BitmapFactory.decodeResource(getResources(), resID),UseBMflakes));				
			}
			    final float density = getApplicationContext().getResources().getDisplayMetrics().density;
			  
			    
		        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		        int mDW = d.getWidth();
		        int mDH = d.getHeight();
		        // Swapping makes mDW the shorter side and mDH the longer one whatever the
		        // orientation. For example, 2400x1080 becomes mDW 1080 and mDH 2400.
		        if(mDW>mDH) {
		        	mDH = d.getWidth();
		        	mDW = d.getHeight();
		        }
			     		
				background.initResolution(mDW, mDH, density);			    
			    background.init(getResources(), theme, 4, false);	
			    lastSelectedImg=theme;
			      
		}

		@Override
		public void onCreate(SurfaceHolder surfaceholder) {
			super.onCreate(surfaceholder);
			setTouchEventsEnabled(true);
			prefs = getSharedPreferences(getPackageName(),
					Context.MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener with a null key builds the initial scene from the saved values
			// or the defaults.
			onSharedPreferenceChanged(prefs, null);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(runner);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {

			for (Snowflake flake : array) {
				// A swipe pushes each flake by 25 times the offset change, reduced modulo the page
				// step. For example, with step 0.25 a move from 0 to 0.1 adds -2.5 to vx, while a
				// full step gives a remainder of 0 and no push.
				flake.addVX(25 * (xOffsetStep == 0 ? prevX - xOffset : (prevX - xOffset) % xOffsetStep));
			}
			prevX = xOffset;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedpreferences,
				String key) {
			// The key is ignored, so every change rebuilds everything. A preference string that is
			// not a number throws NumberFormatException here. A delay of 0 reposts the loop with
			// no wait.
			init(Integer.parseInt(sharedpreferences.getString("numFlakes", "20")),
					Float.parseFloat(sharedpreferences.getString(
							"snowWeight", "1.0")), Integer
							.parseInt(sharedpreferences.getString(
									"snowSize", "19")), Integer
							.parseInt(sharedpreferences.getString(
									"wind", "0")), Integer
							.parseInt(sharedpreferences.getString(
									"update", "0")),
					sharedpreferences.getString("theme", "b01"),
					// back
					sharedpreferences.getString("themeBG", "background/01.jpg"),
					// foreg
					sharedpreferences.getString("themeFR", "fore/0front2.png"),

					sharedpreferences.getBoolean("useAllFlakes", false), 
					sharedpreferences.getBoolean("fitOverlay", true),			
					sharedpreferences.getBoolean("useForeGround", false)
					);
			
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceholder, int format,
				int width, int height) {
			Log.e("onSurfaceChanged", width+":"+height);
			super.onSurfaceChanged(surfaceholder, format, width, height);
			SnowLiveWallpaper.this.width = width;
			SnowLiveWallpaper.this.height = height;
						
			final float density = getApplicationContext().getResources().getDisplayMetrics().density;
		    Context mContext = getApplicationContext();

		    WallpaperManager mWM = WallpaperManager.getInstance(mContext);
		    int mDH = mWM.getDesiredMinimumHeight();
		    int mDW = mWM.getDesiredMinimumWidth();
		    
			background.initResolution(mDW, mDH, density);
			foreground.initResolution(mDW, mDH, density);
			
			// The theme is loaded at the wallpaper's desired minimum size. The listener call that
			// follows runs init, which resets the resolution to the display size and loads the
			// theme again, so the display size applies last.
			if(lastSelectedImg!="") background.init(getResources(), lastSelectedImg, 4, false);
			
			onSharedPreferenceChanged(prefs, null);
			updateAndRender();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceholder) {
			super.onSurfaceCreated(surfaceholder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder surfaceholder) {
			super.onSurfaceDestroyed(surfaceholder);
			handler.removeCallbacks(runner);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible)
				updateAndRender();
			else
				handler.removeCallbacks(runner);
		}

		public void update() {
			background.update();
			
			for (Snowflake flake : array) flake.update(width, height);
		}

		public void updateAndRender() {
			SurfaceHolder surfaceholder = getSurfaceHolder();
			try {
				// lockCanvas can return null when the surface is not ready. In that case nothing
				// is reposted, and the loop waits for the next visibility or surface change.
				Canvas canvas = surfaceholder.lockCanvas();
				if (canvas != null) {
					try {
						update();
						draw(canvas);
					} finally {					
						if (canvas != null)
							surfaceholder.unlockCanvasAndPost(canvas);
						
						// The repost sits in finally so the loop continues even if update or draw
						// throws. Removing the callback first keeps only one pending run.
						handler.removeCallbacks(runner);
						handler.postDelayed(runner, delay);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} 
		} 

	}

	@Override
	public Engine onCreateEngine() {
		return new SnowEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
