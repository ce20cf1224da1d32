/*
 * Runs a camera-driven basketball game: each camera preview frame is sampled on a coarse grid and
 * compared with the previous frame, and changed cells become edge points that push the ball away.
 * A CountDownTimer ticking every 50 ms moves the ball under gravity, moves the basket, scores
 * shots, bounces the ball off the rim, counts game time and redraws DemoView. The same timer
 * listens to the accelerometer and clears bDetect when the device shakes, so frames taken while it
 * moves yield no edge points. Settings, best scores and camera choice are kept as strings in one
 * SharedPreferences file. calParameter must run before reset, because setGoal and shootBall use
 * ballRadius and the screen size.
 */
package com.dalmeno.BounceBall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class BounceBallActivity extends Activity {

	/****** Setting parameters ******/
	private static final int TICK_INTERVAL = 50; // Unit: milliseconds

	/**
	 * time starts here and counts up; sec2min shows -5, -4, -3 and -2 as "(3)", "(2)", "(1)" and
	 * "GO!".
	 */
	private static final int INIT_TIME = -5; // Unit: seconds

	/**
	 * Degrees passed to canvas.rotate after a rim hit; the front basket layer tilts by the full
	 * angle and the back layer by half of it.
	 */
	private static final float BASKET_ANGLE = 1.0f;

	/**
	 * onTick adds -GRAVITY to ballVY, so the ball gains 1 pixel per tick of downward speed, since
	 * screen y grows downward.
	 */
	private static final float GRAVITY = -1.00f; // Acceleration of gravity
	/**
	 * Limit for the sum of the absolute changes of the three accelerometer axes between two ticks;
	 * above it, bDetect becomes false.
	 */
	private static final float GSENSOR_THRESHOLD = 1.0f; // G-sensor method
	/**
	 * Divided by ballRadius squared in findBallForce, so a ball's response to the same edge points
	 * does not depend on screen size.
	 */
	private static final float BALL_FORCE_COEF = 4200.0f;

	/**
	 * The preview is sampled at every 8th pixel in both directions; a 352x288 preview gives a grid
	 * 36 cells wide and 44 high, because the grid is turned to portrait.
	 */
	private static final int SIZE_COEF = 8; // Smaller size of image for
											// acceleration
	private static final int EDGE_Y_THRESHOLD = 20;
	/**
	 * Compared with changes in rTmp, gTmp and bTmp, which findBitmapEdge computes with YUV-to-RGB
	 * coefficients scaled by 1024.
	 */
	private static final int EDGE_RGB_THRESHOLD = 60 * 256;
	/**
	 * A candidate edge cell is dropped when its colour is within this distance of an already
	 * processed neighbour in the same frame.
	 */
	private static final int EDGE_RGB_THRESHOLD2 = 20 * 256;

	/**
	 * Milliseconds of vibration for each rim hit.
	 */
	private static final int VIBRATE_TIME = 100;

	private static final int SCORE_COLOR = Color.BLUE;
	private static final int TIME_COLOR = Color.LTGRAY;

	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int SELECT_IMAGE = 100;
	private static final int SELECT_CAMERA = 101;

	/**
	 * Item ids used by onOptionsItemSelected and by findItem to retitle the toggle items.
	 */
	private static final int MENU_RESET = Menu.FIRST;
	private static final int MENU_SOUND = Menu.FIRST + 1;
	private static final int MENU_VIBRATE = Menu.FIRST + 2;
	private static final int MENU_BESTSCORE = Menu.FIRST + 4;
	private static final int MENU_MODE = Menu.FIRST + 5;
	private static final int MENU_CAMERA = Menu.FIRST + 6;
	private static final int MENU_CHANGEBALL = Menu.FIRST + 7;

	/**
	 * Every value in this file is stored as a string; the scores are parsed back with
	 * Integer.valueOf.
	 */
	private static final String PREF = "DALMENO_BOUNCEBALL";
	private static final String PREF_SOUND = "BOUNCEBALL_SOUND";
	private static final String PREF_VIBRATE = "BOUNCEBALL_VIBRATE";
	private static final String PREF_MODE = "BOUNCEBALL_MODE";
	private static final String PREF_LASTSCORE = "BOUNCEBALL_TOPSCORE";
	private static final String PREF_BESTSCORE1 = "BOUNCEBALL_BESTSCORE1";
	private static final String PREF_BESTSCORE2 = "BOUNCEBALL_BESTSCORE2";
	private static final String PREF_BESTSCORE3 = "BOUNCEBALL_BESTSCORE3";
	private static final String PREF_FRONTCAMERA = "BOUNCEBALL_FRONTCAMERA";

	/******* The variables *********/
	private Random rnd = new Random();

	// General
	private MediaPlayer mpSound = null;
	private LinearLayout layoutDemo = null;
	private DemoView demoView;
	/**
	 * Created in onCreate, started in onResume, cancelled in onPause, onStop and onDestroy.
	 */
	private MyTimer mt;
	private Vibrator vibrator;
	/**
	 * Kept from onCreateOptionsMenu so that the dialog callbacks can change item titles after a
	 * choice.
	 */
	private Menu myMenu;

	private int score = 0;
	/**
	 * In timed mode negative values are the pre-level countdown, -1 is game over, and 0 to 60 are
	 * seconds left; in free mode the count rises and stops at 3600.
	 */
	private int time = 0;
	/**
	 * Ticks since the last change of time.
	 */
	private int timeCounter = 0;

	private int screenWidth, screenHeight;

	// For camera image Y data
	private boolean[][] edgeData;
	private int edgeDataW, edgeDataH;
	/**
	 * Set by the first preview frame once the grid arrays exist; onDraw and the frame callback
	 * wait for it.
	 */
	private boolean bEdgeDataInit = false;
	/**
	 * The previous frame's values for each grid cell, indexed j * edgeDataH + i in preview order,
	 * not in screen order.
	 */
	private byte lastYData[];
	private int lastRData[];
	private int lastGData[];
	private int lastBData[];
	/**
	 * False until one whole frame has filled the last* arrays, so the first frame marks no edge
	 * points.
	 */
	private boolean bRGBInit = false;
	/**
	 * Screen pixels per grid cell, used only to draw the debug edge points.
	 */
	private float scaleX, scaleY;
	/**
	 * Written by onSensorChanged and read by onTick.
	 */
	private float realAccX, realAccY, realAccZ;
	/**
	 * False after a shake, and then findBitmapEdge clears every edge point of the frame.
	 */
	private boolean bDetect;

	/**
	 * Ball centre in screen pixels and its speed in pixels per tick; positive ballVY moves the
	 * ball down.
	 */
	private float ballX, ballY, ballVX = 0, ballVY = 0;
	private float ballRadius;
	private float scoreX;
	private float timeX;
	private float textS;
	private float textY;
	/**
	 * Degrees; onTick adds ballVX + ballVY to it on each tick, so the ball spins faster as it
	 * moves faster.
	 */
	private float ballAngle = 0;
	private float basketAngle;

	// Basket
	private float goalX, goalY, goalVX = 0;
	private float goalW, goalH;
	/**
	 * Drawn behind the ball; bitmapGoal2 is drawn in front of it, 10 pixels lower, so the ball
	 * seems to pass through the basket.
	 */
	private Bitmap bitmapGoal1 = null;
	private Bitmap bitmapGoal2 = null;
	private Bitmap bitmapBall;
	/**
	 * onTick sets it back to true after each movement step, so a rim hit from inside the basket
	 * holds the basket still for only one tick.
	 */
	private boolean bGoalMove;
	/**
	 * Cleared by shootBall; set by the first tick the ball centre is below the basket top, so each
	 * shot is scored at most once.
	 */
	private boolean bCheckThroughBasket;

	/**
	 * The top three scores in descending order, kept that way by showBestScore.
	 */
	private int[] bestScore = new int[3];
	private boolean bSound;
	private boolean bVibrate;
	private boolean bDebug = false;
	/**
	 * True for timed levels; false for free play, where the clock counts up.
	 */
	private boolean bMode;
	/**
	 * When true, surfaceCreated opens camera index 1 instead of the default camera.
	 */
	private boolean bFrontCamera = true;
	private int level = 1;

	/**
	 * Sizes are taken from the screen width; on a 480-pixel-wide screen the ball radius is 80,
	 * scoreX 96, timeX 320, text size 48 and textY 57.6.
	 */
	private void calParameter() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		ballX = screenWidth / 2;
		ballY = screenHeight / 2;
		ballRadius = screenWidth / 6;
		scoreX = screenWidth / 5;
		timeX = screenWidth * 2 / 3;
		textS = screenWidth / 10;
		textY = textS * 1.2f;

		// Reloads the default ball at the new radius, so a custom ball picked earlier is replaced.
		generateBallBitmap(null);
	}

	/**
	 * The result of either choice reaches onActivityResult, which builds the new ball bitmap.
	 */
	private void setBallBitmap() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.changeball_msg));
		dialog.setPositiveButton(getString(R.string.fromcamera),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The timestamped name gives each capture its own file; cameraFile stores
						// it so that the SELECT_CAMERA result can find it.
						SimpleDateFormat timeStampFormat = new SimpleDateFormat(
								"yyyyMMddHHmmssSS");
						cameraFile = "BounceBall"
								+ timeStampFormat.format(new Date()) + ".jpg";
						File photo = new File(Environment
								.getExternalStorageDirectory(), cameraFile);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(photo));
						startActivityForResult(intent, SELECT_CAMERA);
					}
				});

		dialog.setNegativeButton(getString(R.string.fromfile),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, SELECT_IMAGE);
					}
				});

		dialog.show();
	}

	/**
	 * Recycles the old ball bitmap first. A given image is scaled so its shorter side equals the
	 * ball diameter, cropped to the centred square, and its corners are made transparent; with no
	 * image, the default drawable is scaled to the diameter.
	 */
	private void generateBallBitmap(Bitmap temp_bitmap) {
		if (bitmapBall != null) {
			bitmapBall.recycle();
			bitmapBall = null;
		}

		if (temp_bitmap != null) {
			int orig_w = temp_bitmap.getWidth();
			int orig_h = temp_bitmap.getHeight();
			int r2;

			// Integer arithmetic: with radius 80, a 400x300 image scales to 160 * 400 / 300 = 213
			// by 160, and the crop starts at x = (213 - 160) / 2 = 26.
			if (orig_w > orig_h) {
				bitmapBall = Bitmap.createScaledBitmap(temp_bitmap,
						(int) (ballRadius * 2) * orig_w / orig_h,
						(int) (ballRadius * 2), true);

				bitmapBall = Bitmap.createBitmap(bitmapBall,
						(bitmapBall.getWidth() - bitmapBall.getHeight()) / 2,
						0, (int) (ballRadius * 2), (int) (ballRadius * 2));
			} else {
				bitmapBall = Bitmap.createScaledBitmap(temp_bitmap,
						(int) (ballRadius * 2), (int) (ballRadius * 2) * orig_h
								/ orig_w, true);

				bitmapBall = Bitmap.createBitmap(bitmapBall, 0,
						(bitmapBall.getHeight() - bitmapBall.getWidth()) / 2,
						(int) (ballRadius * 2), (int) (ballRadius * 2));
			}

			// Make the image circle
			int w = bitmapBall.getWidth();
			int h = bitmapBall.getHeight();
			int x;
			int ind = 0;

			if (w > h) {
				x = h / 2;
			} else {
				x = w / 2;
			}
			// x is half the shorter side; pixels whose squared distance from the centre is at
			// least r2 become transparent. In a 160x160 ball, r2 is 6400 and corner (0,0) is at
			// 12800, so it is cleared.
			r2 = x * x;

			int[] pixel = new int[w * h];
			// Row-major with stride w, so ind advancing once per pixel in the i-then-j loop
			// matches the array layout.
			bitmapBall.getPixels(pixel, 0, w, 0, 0, w, h);

			// Clear the pixels outside the circle
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					if ((i - h / 2) * (i - h / 2) + (j - w / 2) * (j - w / 2) >= r2) {
						pixel[ind] = Color.TRANSPARENT;
					}
					ind++;
				}
			}
			bitmapBall.setPixels(pixel, 0, w, 0, 0, w, h);
		} else {
			// ARGB_8888 keeps an alpha channel for the ball drawn over the camera preview.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmapBall = BitmapFactory.decodeResource(getResources(),
					R.drawable.basketball, opt);
			bitmapBall = Bitmap.createScaledBitmap(bitmapBall,
					(int) (ballRadius * 2), (int) (ballRadius * 2), true);
		}
	}

	/**
	 * Null until the first camera capture is started; while null, a SELECT_CAMERA result is
	 * ignored.
	 */
	String cameraFile = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();

				try {
					Bitmap tempBitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), selectedImage);
					if (tempBitmap != null) {
						generateBallBitmap(tempBitmap);
					}
				} catch (Exception e) {

				}
			}
		} else if (requestCode == SELECT_CAMERA) {
			if (cameraFile != null) {
				File photo = new File(Environment.getExternalStorageDirectory(),
						cameraFile);

				try {
					Bitmap tempBitmap = BitmapFactory.decodeFile(photo.getPath());
					if (tempBitmap != null) {
						generateBallBitmap(tempBitmap);
					}
				} catch (Exception e) {

				}
			}
		}
	}

	// Get the user settings
	private void getPref() {
		// Each flag is true only when its string is exactly "true". Sound, vibrate and mode
		// default to true, the front camera to false. A stored score that is not a number makes
		// Integer.valueOf throw.
		SharedPreferences settings = getSharedPreferences(PREF,
				Context.MODE_PRIVATE);

		if (settings.getString(PREF_SOUND, "true").equals("true")) {
			bSound = true;
		} else {
			bSound = false;
		}

		if (settings.getString(PREF_VIBRATE, "true").equals("true")) {
			bVibrate = true;
		} else {
			bVibrate = false;
		}

		if (settings.getString(PREF_MODE, "true").equals("true")) {
			bMode = true;
		} else {
			bMode = false;
		}

		bestScore[0] = Integer.valueOf(settings.getString(PREF_BESTSCORE1, "0"));

		bestScore[1] = Integer.valueOf(settings.getString(PREF_BESTSCORE2, "0"));

		bestScore[2] = Integer.valueOf(settings.getString(PREF_BESTSCORE3, "0"));

		if (!bMode) {
			score = Integer.valueOf(settings.getString(PREF_LASTSCORE, "0"));
		}

		if (settings.getString(PREF_FRONTCAMERA, "false").equals("true")) {
			bFrontCamera = true;
		} else {
			bFrontCamera = false;
		}
	}

	// Initialization
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: getPref sets bMode and the other flags, calParameter sets the sizes, and
		// reset uses them to place the basket and the ball.
		super.onCreate(savedInstanceState);

		// ---- Become a full-screen window -----
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		vibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);

		setContentView(R.layout.main);

		getPref();

		calParameter();
		reset();

		// DemoView draws the game over the camera preview, and the Preview surface's callbacks
		// open the camera.
		layoutDemo = (LinearLayout) findViewById(R.id.DrawLayout);
		demoView = new DemoView(this);
		layoutDemo.addView(demoView);

		adView = new AdView(this, AdSize.SMART_BANNER,
				"YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.AdLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		preview = new Preview(this);
        ((FrameLayout) findViewById(R.id.preview)).addView(preview);
		
        // 86400000 ms is 24 hours, so the timer acts as an endless 50 ms tick. onResume starts it.
        mt = new MyTimer(86400000, TICK_INTERVAL);
	}

	private AdView adView;
	
	/**
	 * Redraws at once, so the view shows the current state before the next tick.
	 */
	public void onResume() {
		demoView.invalidate();
		super.onResume();

		// Starts the tick, also after onPause or onStop cancelled it.
		mt.start();
	}

	/**
	 * Stops the ticks and releases the accelerometer and the ad view before the activity goes
	 * away.
	 */
	public void onDestroy() {
		mt.cancel();
		// cancel() does not call onFinish(), so the accelerometer is let go here.
		mt.sm.unregisterListener(mt);
		adView.destroy();
		super.onDestroy();

	}

	/**
	 * Releases any playing sound and stops the tick, so the game state holds still while the
	 * activity is paused.
	 */
	protected void onPause() {
		super.onPause();

		if (mpSound != null) {
			mpSound.stop();
			mpSound.release();
			mpSound = null;
		}

		mt.cancel();
	}

	/**
	 * Cancels the tick again for the case where the activity stops.
	 */
	protected void onStop() {
		super.onStop();

		mt.cancel();
	}

	// 計時器
	private class MyTimer extends CountDownTimer implements SensorListener {
		/**
		 * Accelerometer values seen at the previous tick, used for the shake test.
		 */
		float lastX = 0, lastY = 0, lastZ = 0;
		private SensorManager sm;

		/**
		 * The sensor listener is registered once here and removed only in onFinish or onDestroy,
		 * so it stays registered across pause and resume.
		 */
		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
					SensorManager.SENSOR_DELAY_GAME);
		}

		public void onAccuracyChanged(int sensor, int accuracy) {

		}

		/**
		 * Stores only the latest reading; onTick compares it with the reading from the previous
		 * tick.
		 */
		public void onSensorChanged(int sensor, float[] values) {
			if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
				realAccX = values[0];
				realAccY = values[1];
				realAccZ = values[2];
			}
		}

		/**
		 * Reached only when all 24 hours have run out.
		 */
		public void onFinish() {
			sm.unregisterListener(this);
		}

		/**
		 * Each tick runs the shake test, a time step on every 21st tick, ball and basket movement,
		 * the off-screen check, scoring and rim bounces, then a redraw.
		 */
		public void onTick(long millisUntilFinished) {
			// From (0, 9.8, 0) to (0.4, 9.2, 0.3) the sum is 0.4 + 0.6 + 0.3 = 1.3, above 1.0, so
			// bDetect turns false.
			if (((Math.abs(realAccX - lastX) + Math.abs(realAccY - lastY) + Math
					.abs(realAccZ - lastZ)) > GSENSOR_THRESHOLD)) {
				bDetect = false;
			} else {
				bDetect = true;
			}
			lastX = realAccX;
			lastY = realAccY;
			lastZ = realAccZ;

			// ----- Time counter -------
			if (timeCounter >= 20) {
				timeCounter = 0;
				// Timed mode goes -5, -4, -3, -2, then jumps to 60 and counts down. At 0 the total
				// score must reach 30 times the level (60 for level 2) to move up and restart the
				// countdown; otherwise the score goes to the best list and time stays at -1.
				if (bMode) {
					if (time < -2) {
						time++;
					} else if (time == -2) {
						time = 60;
					} else if (time == -1) {
						// Game over
					} else if (time == 0) {
						if (score >= 30 * level) {
							level++;
							time = INIT_TIME;
							setGoal();
							playSound(3);
						} else {
							showBestScore(score);
							playSound(6);
							time = -1;
						}
					} else {
						time--;
					}
				} else {
					// Free mode counts up from INIT_TIME; -1 is skipped to 0, so "OVER" never
					// shows, and the count stops at 3600, shown as "60:00".
					if (time < 3600) {
						time++;
						if (time == -1) {
							time = 0;
						}
					}
				}

			} else
				timeCounter++;

			// Position moves by the old speed, then gravity is added; with ballVY = -22 the ball
			// rises for 22 ticks, 253 pixels in total, before it falls.
			ballX += ballVX;
			ballY += ballVY;
			ballVY += -GRAVITY;
			ballAngle += ballVX + ballVY;

			// The basket reverses when its box crosses either side of the screen.
			if (bGoalMove) {
				goalX += goalVX;
				if (goalX < 0 || goalX + goalW > screenWidth)
					goalVX = -goalVX;
			}
			bGoalMove = true;

			// shootBall places the ball exactly one radius outside the screen, where these strict
			// tests are not yet true, so a new shot is not relaunched at once.
			if (ballX + ballRadius < 0) {
				shootBall();
			} else if (ballX - ballRadius > screenWidth) {
				shootBall();
			} else if (ballY + ballRadius < 0) {
				shootBall();
			} else if (ballY - ballRadius > screenHeight) {
				shootBall();
			} else if (ballY + ballRadius * 0.25f >= goalY
					&& ballY - ballRadius <= goalY + goalH && ballX > 0
					&& ballX < screenWidth) {
				// Hit the basket
				if (!bCheckThroughBasket && ballY > goalY) {
					bCheckThroughBasket = true;
					if (ballX >= goalX && ballX <= goalX + goalW) {
						// With goalX 144, goalW 192 and radius 80, a centre at 240 has neither rim
						// within one radius, so the shot gives 3 points; a centre at 200 has the
						// left rim at 144 within [120, 200], so it gives 1 point.
						if ((goalX >= ballX - ballRadius && goalX <= ballX)
								|| (goalX + goalW >= ballX && goalX + goalW <= ballX
										+ ballRadius)) {
							score += 1;
							playSound(5);
						} else {
							score += 3;
							playSound(0);
						}
					}
				}

				// Only the first matching case applies. Hits on the outer side of a rim while the
				// ball is above the basket top reverse both speeds and halve the vertical one.
				// Hits from inside the basket reverse only ballVX and hold the basket for one
				// tick. The sign of basketAngle sets the tilt direction.
				if (goalX >= ballX && goalX <= ballX + ballRadius
						&& ballY <= goalY) {
					ballX = goalX - ballRadius;
					ballVX = -ballVX;
					ballVY = -ballVY / 2;
					basketAngle = BASKET_ANGLE;
					if (bVibrate) {
						vibrator.vibrate(VIBRATE_TIME);
					}
					playSound(2);
				} else if (goalX >= ballX - ballRadius && goalX <= ballX) {
					ballX = goalX + ballRadius;
					ballVX = -ballVX;
					bGoalMove = false;
					basketAngle = -BASKET_ANGLE;
					if (bVibrate) {
						vibrator.vibrate(VIBRATE_TIME);
					}
					playSound(2);
				} else if (goalX + goalW >= ballX
						&& goalX + goalW <= ballX + ballRadius) {
					ballX = goalX + goalW - ballRadius;
					ballVX = -ballVX;
					bGoalMove = false;
					basketAngle = BASKET_ANGLE;
					if (bVibrate) {
						vibrator.vibrate(VIBRATE_TIME);
					}
					playSound(2);
				} else if (goalX + goalW >= ballX - ballRadius
						&& goalX + goalW <= ballX && ballY <= goalY) {
					ballX = goalX + goalW + ballRadius;
					ballVX = -ballVX;
					ballVY = -ballVY / 2;
					basketAngle = -BASKET_ANGLE;
					if (bVibrate) {
						vibrator.vibrate(VIBRATE_TIME);
					}
					playSound(2);
				}
			}

			// Redrawing here means the view changes only once per tick.
			if (demoView != null)
				demoView.invalidate();
		}
	}

	/**
	 * Releases the previous player first, so only one sound plays at a time; indexes without a
	 * case, such as 0, play getscore. Nothing happens when sound is off.
	 */
	private void playSound(int resInd) {
		if (bSound) {
			if (mpSound != null) {
				mpSound.stop();
				mpSound.release();
				mpSound = null;
			}

			switch (resInd) {
			case 1:
				mpSound = MediaPlayer.create(this, R.raw.pat);
				break;
			case 2:
				mpSound = MediaPlayer.create(this, R.raw.hitbasket);
				break;
			case 3:
				mpSound = MediaPlayer.create(this, R.raw.levelup);
				break;
			case 4:
				mpSound = MediaPlayer.create(this, R.raw.shoot2cut);
				break;
			case 5:
				mpSound = MediaPlayer.create(this, R.raw.getscore2);
				break;
			case 6:
				mpSound = MediaPlayer.create(this, R.raw.gameovercut);
				break;
			default:
				mpSound = MediaPlayer.create(this, R.raw.getscore);
			}

			if (mpSound != null)
				mpSound.start();
		}
	}

	// 畫投入籃框
	private class DemoView extends View {
		public DemoView(Context context) {
			super(context);
		}

		/**
		 * Lifting a finger anywhere on the game view opens the options menu; returning true keeps
		 * the rest of the gesture coming to this view.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				openOptionsMenu();
				break;
			}

			return true;
		}

		/**
		 * Layers go back basket, ball, front basket, then text, so the ball seems to pass between
		 * the basket layers. Each rotate is undone at once, so later layers are drawn upright.
		 */
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			// Draw the edge (for debugging)
			if (bEdgeDataInit && bDebug) {
				paint.setStyle(Style.FILL);
				paint.setColor(Color.BLUE);
				for (int j = 1; j < edgeDataW; j++) {
					for (int i = 1; i < edgeDataH; i++) {
						if (edgeData[j][i] == true) {
							canvas.drawPoint(j * scaleX, i * scaleY, paint);
						}
					}
				}
			}

			if (bitmapGoal1 != null) {
				canvas.rotate(basketAngle / 2, goalX + goalW / 2, goalY + goalH / 2);
				canvas.drawBitmap(bitmapGoal1, goalX, goalY, paint);
				canvas.rotate(-basketAngle / 2, goalX + goalW / 2, goalY + goalH / 2);
			}

			paint.setStyle(Style.FILL);

			// Draw the ball
			canvas.rotate(ballAngle, ballX, ballY);
			// The ball bitmap is 2 * ballRadius square, so this offset centres it on (ballX,
			// ballY).
			canvas.drawBitmap(bitmapBall, ballX - ballRadius, ballY
					- ballRadius, paint);
			canvas.rotate(-ballAngle, ballX, ballY);

			if (bitmapGoal2 != null) {
				canvas.rotate(basketAngle, goalX + goalW / 2, goalY + goalH / 2);
				canvas.drawBitmap(bitmapGoal2, goalX, goalY + 10, paint);
				canvas.rotate(-basketAngle, goalX + goalW / 2, goalY + goalH / 2);
			}

			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(textS);
			paint.setColor(SCORE_COLOR);
			// The score is drawn filled; after the style change to STROKE, the time is drawn as
			// outlined text.
			canvas.drawText(String.valueOf(score), scoreX, textY, paint);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);

			paint.setColor(TIME_COLOR);
			canvas.drawText(sec2min(time), timeX, textY, paint);
		}
	}

	// Convert second to min:sec style
	private String sec2min(int val) {
		// 75 gives "01:15" and 605 gives "10:05"; negative values give the level prefix, so -4 at
		// level 1 gives "Lv1:(2)".
		int minute = val / 60;
		int second = val % 60;
		String retStr;

		if (val < 0) {
			retStr = "Lv" + String.valueOf(level) + ":";
			if (val == -1) {
				retStr += "OVER";
			} else if (val == -2) {
				retStr += "GO!";
			} else {
				retStr += "(" + String.valueOf(Math.abs(val) - 2) + ")"; 
			}
			
			return retStr;
		}

		if (minute < 10) {
			retStr = "0";
		} else {
			retStr = "";
		}
		retStr += String.valueOf(minute);
		retStr += ":";

		if (second < 10) {
			retStr += "0";
		}
		retStr += String.valueOf(second);

		return retStr;
	}

	// 套用圖形表面
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		/**
		 * Holder of this view's surface; the camera draws its preview into it.
		 */
		SurfaceHolder mHolder;

		Preview(Context context) {
			super(context);

			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mHolder = getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		/**
		 * The camera is opened only when none is held, so repeated calls do not open it twice. If
		 * opening or attaching fails, a toast is shown and the activity finishes. The preview
		 * starts later, in surfaceChanged.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, acquire the camera and tell it
			// where
			// to draw.
			if (camera == null) {
				if (bFrontCamera) {
					try {
						camera = Camera.open(1); // front facing camera
					} catch (Exception e) {
						camera = null;
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.open_camera_fail),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					try {
						camera = Camera.open(); // default facing camera
					} catch (Exception e) {
						camera = null;
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.open_camera_fail),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}

				if (camera != null && holder != null) {
					try {
						camera.setPreviewDisplay(holder);
						camera.setPreviewCallback(previewCallback);
					} catch (IOException exception) {
						camera.release();
						camera = null;
						Toast.makeText(getApplicationContext(),
								getString(R.string.error_camera),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Surface will be destroyed when we return, so release the camera.
			if (camera != null) {
				// The frame callback is removed before release, so no frame arrives for a released
				// camera.
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
			}
		}

		/**
		 * Picks the supported preview size whose width is closest to 320; with strict less-than, a
		 * tie keeps the earlier size. Widths 640, 352 and 176 are 320, 32 and 144 away, so 352
		 * wins.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			// Now that the size is known, set up the camera parameters and
			// begin
			// the preview.
			if (camera == null)
				return;
			Camera.Parameters parameters = camera.getParameters();
			List<Size> previewSizes = parameters.getSupportedPreviewSizes();
			int dis = Math.abs(previewSizes.get(0).width - 320);
			int ind = 0;

			for(int i = 1; i < previewSizes.size(); i++) {
				if(Math.abs(previewSizes.get(i).width - 320) < dis) {
					dis = Math.abs(previewSizes.get(i).width - 320);
					ind = i;
				}
			}

			Size previewSize = previewSizes.get(ind);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			// Only the displayed preview is turned to portrait; the frame bytes stay landscape,
			// which is why findBitmapEdge swaps the axes.
			camera.setDisplayOrientation(90);

			camera.setParameters(parameters);
			try {
				camera.startPreview();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.error_camera), Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}
	}

	/**
	 * Null whenever no camera is held; set in surfaceCreated and cleared on release.
	 */
	public Camera camera = null;
	private Preview preview;

	// 相機事件
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		// After getting Y data in YUV space to determine the image edge
		public void onPreviewFrame(byte[] data, Camera camera) {

			// The first frame sizes the grid from the preview, with width and height swapped for
			// the portrait screen; a 352x288 preview gives edgeDataW 36 and edgeDataH 44.
			if (!bEdgeDataInit) {
				Camera.Parameters parameters = camera.getParameters();
				edgeDataW = parameters.getPreviewSize().height / SIZE_COEF;
				edgeDataH = parameters.getPreviewSize().width / SIZE_COEF;

				edgeData = new boolean[edgeDataW][edgeDataH];
				lastYData = new byte[edgeDataW * edgeDataH];

				lastRData = new int[edgeDataW * edgeDataH];
				lastGData = new int[edgeDataW * edgeDataH];
				lastBData = new int[edgeDataW * edgeDataH];

				System.arraycopy(data, 0, lastYData, 0, edgeDataW * edgeDataH);

				// With a 480-pixel-wide screen and 36 columns, each cell is 13.3 pixels wide.
				scaleX = (float) screenWidth / edgeDataW;
				scaleY = (float) screenHeight / edgeDataH;

				bEdgeDataInit = true;
			}

			// Edge points are refreshed before the force is applied, so the ball reacts to the
			// current frame.
			findBitmapEdge(data);
			// Force is applied only while the ball centre is on screen horizontally.
			if (ballX >= 0 && ballX <= screenWidth) {
				findBallForce();
			}
		}
	};

	// 利用影像邊緣碰撞得到球往哪些方向反彈
	private void findBallForce() {
		// Sums the offsets of edge points in a square around the ball centre, from the rows above
		// it down to its centre row. Edge points to the left push the ball right, and edge points
		// above push it down.
		float vx = 0, vy = 0;
		int check = 0;
		// The cast applies to ballX alone, so the rest is integer arithmetic and truncates.
		int tmpX = (int) ballX * edgeDataW / screenWidth;
		int tmpY = (int) ballY * edgeDataH / screenHeight;
		// The radius is scaled by the ratio of summed sizes; a 480x800 screen, a 36x44 grid and
		// radius 80 give 80 * 80 / 1280 = 5 cells.
		int tmpRadius = (int) ballRadius * (edgeDataW + edgeDataH)
				/ (screenWidth + screenHeight);

		for (int i = -tmpRadius; i <= tmpRadius; i++) {
			for (int j = -tmpRadius; j <= 0; j++) {
				// Cells outside the grid are skipped, so a ball near a screen edge feels fewer
				// points.
				if (tmpX + i < 0 || tmpX + i >= edgeDataW || tmpY + j < 0
						|| tmpY + j >= edgeDataH) {
					continue;
				}

				if (edgeData[tmpX + i][tmpY + j] == true) {
					check++;
					vx += i;
					vy += j;
				}
			}
		}

		// More than three points counts as a hit for vibration (3 ms per point) and sound; the
		// speed change below happens for any count.
		if (check > 3) {
			if (bVibrate) {
				vibrator.vibrate(check * 3);
			}
			playSound(1);
		}

		// With radius 80, an x offset sum of -6 raises ballVX by 6 * 4200 / 6400, about 3.94
		// pixels per tick.
		ballVX -= vx * BALL_FORCE_COEF / (ballRadius * ballRadius);
		ballVY -= vy * BALL_FORCE_COEF / (ballRadius * ballRadius);
	}

	// 影像和前一個影像邊緣碰撞要多大才會對應設定為邊緣
	private void findBitmapEdge(byte[] data) {
		// Samples every SIZE_COEF-th preview pixel, converts it to scaled RGB, and marks a cell
		// only when its luma and some colour channel both changed since the last frame. The cell's
		// colour must also differ from its two neighbours processed earlier in this frame. The
		// last* arrays are updated for every cell, even when detection is off.
		int i, j;
		int tmpU, tmpV;
		int rTmp, gTmp, bTmp;
		int tmpRGB1;
		int colorY1;
		int newind, uvind, oldind;
		// Size of the Y plane, used as the start of the chroma bytes that follow it.
		int offset = edgeDataH * edgeDataW * SIZE_COEF * SIZE_COEF;

		for (i = 0; i < edgeDataH; i++) {
			for (j = 0; j < edgeDataW; j++) {
				// Sample i is preview column 8i and sample j is preview row 8j, because edgeDataH
				// * SIZE_COEF is the preview width.
				newind = i * SIZE_COEF + j * SIZE_COEF * edgeDataH * SIZE_COEF;
				colorY1 = (data[newind] & 0xff) - 16;

				if (colorY1 < 0)
					colorY1 = 0;

				// The chroma pair of the same pixel: one preview row of pairs serves two Y rows.
				uvind = i * SIZE_COEF + j * SIZE_COEF * edgeDataH * SIZE_COEF
						/ 2 + offset;

				tmpV = (data[uvind] & 0xff) - 128;
				tmpU = (data[uvind + 1] & 0xff) - 128;

				// YUV-to-RGB coefficients scaled by 1024, so the thresholds are compared in the
				// same scaled units.
				rTmp = colorY1 * 1192 + tmpV * 1634;
				gTmp = colorY1 * 1192 - tmpV * 833 - tmpU * 400;
				bTmp = colorY1 * 1192 + tmpU * 2066;

				// Cell index in preview order; edgeData uses screen order, with preview row j
				// mirrored to screen column edgeDataW - j - 1 and preview column i as screen row
				// i.
				oldind = j * edgeDataH + i;

				if(bRGBInit) {
					// After a shake, every cell of this frame is cleared.
					if (bDetect == false) {
						edgeData[edgeDataW - j - 1][i] = false;
					} else if (Math.abs((data[newind] & 0xff) - (lastYData[oldind] & 0xff)) > EDGE_Y_THRESHOLD &&
							(Math.abs(rTmp - lastRData[oldind]) > EDGE_RGB_THRESHOLD ||
							Math.abs(gTmp - lastGData[oldind]) > EDGE_RGB_THRESHOLD ||
							Math.abs(bTmp - lastBData[oldind]) > EDGE_RGB_THRESHOLD)
							 ) {
						// Cells in the first sampled row or column have no earlier neighbours to
						// compare with, so they are never edges.
						if (j == 0 || i == 0) {
							// Outside border
							edgeData[edgeDataW - j - 1][i] = false;
						} else {
							// Connected edge
							tmpRGB1 = j * edgeDataH + i - 1;
							if (Math.abs(rTmp - lastRData[tmpRGB1]) <= EDGE_RGB_THRESHOLD2 &&
								Math.abs(gTmp - lastGData[tmpRGB1]) <= EDGE_RGB_THRESHOLD2 &&
								Math.abs(bTmp - lastBData[tmpRGB1]) <= EDGE_RGB_THRESHOLD2) {
								edgeData[edgeDataW - j - 1][i] = false;
							} else {
								tmpRGB1 = (j - 1) * edgeDataH + i;
								if (Math.abs(rTmp - lastRData[tmpRGB1]) <= EDGE_RGB_THRESHOLD2 &&
									Math.abs(gTmp - lastGData[tmpRGB1]) <= EDGE_RGB_THRESHOLD2 &&
									Math.abs(bTmp - lastBData[tmpRGB1]) <= EDGE_RGB_THRESHOLD2) {
									edgeData[edgeDataW - j - 1][i] = false;
								} else {
									// Set as edge point
									edgeData[edgeDataW - j - 1][i] = true;
								}
							}
						}
					} else {
						edgeData[edgeDataW - j - 1][i] = false;
					}
				} else {
					edgeData[edgeDataW - j - 1][i] = false;
				}

				// Stored after the tests, so the neighbour comparisons for later cells see this
				// frame's value.
				lastYData[oldind] = data[newind];
				lastRData[oldind] = rTmp;
				lastGData[oldind] = gTmp;
				lastBData[oldind] = bTmp;
			}
		}
		// The whole first frame only fills the last* arrays.
		bRGBInit = true;
	}

	// 畫系統設定的選單
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item titles show the current state of each toggle; later changes retitle them through
		// myMenu.
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_RESET, Menu.NONE,
				getString(R.string.menu_reset));
		menu.add(Menu.NONE, MENU_CHANGEBALL, Menu.NONE,
				getString(R.string.menu_changeball));
		menu.add(Menu.NONE, MENU_BESTSCORE, Menu.NONE,
				getString(R.string.menu_bestscore));
		if (bMode) {
			menu.add(Menu.NONE, MENU_MODE, Menu.NONE,
					getString(R.string.menu_mode_on));
		} else {
			menu.add(Menu.NONE, MENU_MODE, Menu.NONE,
					getString(R.string.menu_mode_off));
		}
		if (bSound) {
			menu.add(Menu.NONE, MENU_SOUND, Menu.NONE,
					getString(R.string.menu_sound_on));
		} else {
			menu.add(Menu.NONE, MENU_SOUND, Menu.NONE,
					getString(R.string.menu_sound_off));
		}
		if (bVibrate) {
			menu.add(Menu.NONE, MENU_VIBRATE, Menu.NONE,
					getString(R.string.menu_vibrate_on));
		} else {
			menu.add(Menu.NONE, MENU_VIBRATE, Menu.NONE,
					getString(R.string.menu_vibrate_off));
		}

		menu.add(Menu.NONE, MENU_CAMERA, Menu.NONE,
				getString(R.string.camera_switch));

		myMenu = menu;

		return true;
	}

	// 點系統設定的選單
	public boolean onOptionsItemSelected(MenuItem item) {
		// One builder serves every dialog. Each toggle updates its flag, its item title and its
		// preference only when a dialog button is pressed.
		super.onOptionsItemSelected(item);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		switch (item.getItemId()) {
		case MENU_RESET:
			reset();
			break;

		case MENU_SOUND:
			dialog.setMessage(getString(R.string.menu_sound_msg));
			dialog.setPositiveButton(getString(R.string.menu_sound_on),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							bSound = true;
							myMenu.findItem(MENU_SOUND).setTitle(
									getString(R.string.menu_sound_on));

							SharedPreferences settings = getSharedPreferences(
									PREF, MODE_PRIVATE);
							settings.edit().putString(PREF_SOUND, "true")
									.commit();
						}
					});

			dialog.setNegativeButton(getString(R.string.menu_sound_off),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							bSound = false;
							myMenu.findItem(MENU_SOUND).setTitle(
									getString(R.string.menu_sound_off));

							SharedPreferences settings = getSharedPreferences(
									PREF, MODE_PRIVATE);
							settings.edit().putString(PREF_SOUND, "false")
									.commit();
						}
					});

			dialog.show();

			break;

		case MENU_VIBRATE:
			dialog.setMessage(getString(R.string.menu_vibrate_msg));
			dialog.setPositiveButton(getString(R.string.menu_vibrate_on),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							bVibrate = true;
							myMenu.findItem(MENU_VIBRATE).setTitle(
									getString(R.string.menu_vibrate_on));

							SharedPreferences settings = getSharedPreferences(
									PREF, MODE_PRIVATE);
							settings.edit().putString(PREF_VIBRATE, "true")
									.commit();
						}
					});

			dialog.setNegativeButton(getString(R.string.menu_vibrate_off),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							bVibrate = false;
							myMenu.findItem(MENU_VIBRATE).setTitle(
									getString(R.string.menu_vibrate_off));

							SharedPreferences settings = getSharedPreferences(
									PREF, MODE_PRIVATE);
							settings.edit().putString(PREF_VIBRATE, "false")
									.commit();
						}
					});

			dialog.show();

			break;

		case MENU_CHANGEBALL:
			setBallBitmap();
			break;

		case MENU_BESTSCORE:
			showBestScore(-1);
			break;

		case MENU_MODE:
			dialog.setMessage(getString(R.string.menu_mode_msg));
			dialog.setPositiveButton(getString(R.string.menu_mode_on),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Switching mode restarts the game at level 1 with the new rules.
							bMode = true;
							reset();

							myMenu.findItem(MENU_MODE).setTitle(
									getString(R.string.menu_mode_on));

							SharedPreferences settings = getSharedPreferences(
									PREF, MODE_PRIVATE);
							settings.edit().putString(PREF_MODE, "true")
									.commit();
						}
					});

			dialog.setNegativeButton(getString(R.string.menu_mode_off),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							bMode = false;
							reset();

							myMenu.findItem(MENU_MODE).setTitle(
									getString(R.string.menu_mode_off));

							SharedPreferences settings = getSharedPreferences(
									PREF, MODE_PRIVATE);
							settings.edit().putString(PREF_MODE, "false")
									.commit();
						}
					});

			dialog.show();

			break;

		case MENU_CAMERA:

			// With one camera or none, only a toast is shown and no dialog opens.
			if (Camera.getNumberOfCameras() <= 1) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.camera_one), Toast.LENGTH_SHORT)
						.show();
				break;
			}

			dialog.setMessage(getString(R.string.camera_switch));
			dialog.setPositiveButton(getString(R.string.camera_front),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Only the preference and the flag change here; the other camera is
							// used the next time surfaceCreated opens one.
							bFrontCamera = true;

							SharedPreferences settings = getSharedPreferences(
									PREF, MODE_PRIVATE);
							settings.edit().putString(PREF_FRONTCAMERA,
									bFrontCamera ? "true" : "false").commit();

							Toast.makeText(getApplicationContext(),
									getString(R.string.camera_reopen),
									Toast.LENGTH_SHORT).show();
						}
					});

			dialog.setNegativeButton(getString(R.string.camera_back),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							bFrontCamera = false;

							SharedPreferences settings = getSharedPreferences(
									PREF, MODE_PRIVATE);
							settings.edit().putString(PREF_FRONTCAMERA,
									bFrontCamera ? "true" : "false").commit();

							Toast.makeText(getApplicationContext(),
									getString(R.string.camera_reopen),
									Toast.LENGTH_SHORT).show();
						}
					});

			dialog.show();

			break;
		}

		return true;
	}

	// 點返回鍵的設定
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed to show a confirmation dialog, and the activity finishes only
		// on OK; other keys get the default handling.
		boolean bResult;

		// 攔截原先系統有的功能鍵
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Warning message
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.exitMessage));
			dialog.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish(); // 結束應用程式
						}
					});

			dialog.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});

			dialog.show();

			bResult = true;
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}

		return bResult;
	}

	// 顯示最高分排行榜
	private void showBestScore(int tmp) {
		// place is the row of the new score in the list, or -1 when the score does not enter it.
		int i, place = -1;
		String tmpStr;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		// A negative tmp, as from the menu, only shows the list.
		if (tmp >= 0) {
			for (i = 0; i < 3; i++) {
				// Inserts at the first entry not above tmp and shifts the lower ones down,
				// dropping the last; {50, 30, 10} with 30 becomes {50, 30, 30} with place 1, so a
				// tie ranks above the older score.
				if (bestScore[i] <= tmp) {
					for (int j = 2; j > i; j--) {
						bestScore[j] = bestScore[j - 1];
					}
					bestScore[i] = tmp;
					place = i;
					break;
				}
			}
		}

		dialog.setTitle(getString(R.string.menu_bestscore));
		tmpStr = "";
		for (i = 0; i < 3; i++) {
			tmpStr = tmpStr + String.valueOf(i + 1) + " - "
					+ String.valueOf(bestScore[i]);
			if (place == i) {
				tmpStr += "(" + getString(R.string.yourscore) + ")";
			}
			tmpStr = tmpStr + "\n";
		}

		// All three entries are written back on every call, even when nothing changed.
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		settings.edit().putString(PREF_BESTSCORE1, String.valueOf(bestScore[0]))
				.commit();
		settings.edit().putString(PREF_BESTSCORE2, String.valueOf(bestScore[1]))
				.commit();
		settings.edit().putString(PREF_BESTSCORE3, String.valueOf(bestScore[2]))
				.commit();

		// A score too low for the list is added under it on its own line.
		if (tmp >= 0 && place == -1) {
			tmpStr = tmpStr + getString(R.string.yourscore) + " - "
					+ String.valueOf(tmp);
		}

		dialog.setMessage(tmpStr);

		dialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		dialog.show();
	}

	// 設定遊戲籃框
	private void setGoal() {
		// The basket is a square 2.4 ball radii wide, centred horizontally, with its top at 65% of
		// the screen height; both layers are decoded and scaled again on each call.
		goalW = ballRadius * 2.4f;
		goalH = goalW;
		goalX = screenWidth / 2 - goalW / 2;
		goalY = screenHeight * 0.65f;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmapGoal1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.basket1, opt);
		bitmapGoal1 = Bitmap.createScaledBitmap(bitmapGoal1, (int) goalW,
				(int) goalH, true);
		bitmapGoal2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.basket2, opt);
		bitmapGoal2 = Bitmap.createScaledBitmap(bitmapGoal2, (int) goalW,
				(int) goalH, true);

		// The speed cycles by level: levels 1 and 4 stand still, level 2 moves 3 pixels per tick,
		// level 3 moves 3, level 5 moves 7.5 and level 6 moves 6; it always starts to the right.
		if (level % 3 == 0) {
			goalVX = level;
		} else if (level % 3 == 1) {
			goalVX = 0;
		} else {
			goalVX = level * 1.5f;
		}
		bGoalMove = true;
	}

	// 射出籃球
	private void shootBall() {
		// Either side with equal chance; nextFloat is in [0, 1), so the horizontal speed is at
		// least 6 and below 16 pixels per tick, toward the screen.
		if (rnd.nextBoolean()) {
			// Shoot from right side
			ballX = screenWidth + ballRadius;
			ballVX = -(6 + rnd.nextFloat() * 10);
		} else {
			// Shoot from left side
			ballX = -ballRadius;
			ballVX = +(6 + rnd.nextFloat() * 10);
		}
		// The ball starts one radius below the basket top, so setGoal must have set goalY first.
		ballY = goalY + ballRadius;
		// The upward speed is at least 22 and below 32, so the ball rises before gravity brings it
		// down toward the basket.
		ballVY = -(22 + rnd.nextFloat() * 10);

		// A new shot can score again, and the basket is drawn upright until the next rim hit.
		bCheckThroughBasket = false;
		basketAngle = 0;
		playSound(4);
	}

	private void reset() {
		// The game restarts at level 1 with the countdown and a zero score.
		level = 1;
		time = INIT_TIME;
		score = 0;
		// setGoal runs before shootBall, which places the ball from goalY.
		setGoal();
		shootBall();
	}

}
