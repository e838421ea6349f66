/*
 * Shows a draggable floating menu button over the host app, filled from a server response. Each
 * start reads ids from the intent, and while no open icon URL is held it loads the stored
 * credentials and sends an HTTP GET whose reply comes back through serverlisthandler. That handler
 * parses the JSON into the static ButtonList and icon URLs, then calls SetUI, which adds the
 * overlay to the WindowManager with a hidden horizontal list behind the button. Tapping the button
 * toggles the list through SetMenuShow, dragging moves the window, and a release snaps it to the
 * nearest side edge. Activity lifecycle callbacks hide the overlay shortly after an activity
 * pauses and show it again on resume.
 */
package com.aldatia.niceplaytoollist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "RtlHardcoded", "NewApi", "HandlerLeak" })
public class NPToolListService extends Service {
	
	private static String ServerBackStr = "";
	
	// Preference keys for the stored account and password, read from default SharedPreferences
	// and, when empty there, from Settings.System.
	private static final String successaccount = "account";
	private static final String successpassword = "password";
	// Transformation for decrypt; PKCS5 padding makes doFinal throw BadPaddingException on a wrong
	// key or damaged input.
	private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
	private static final String aesEncryptionAlgorithm = "AES";
	
	private static final String characterEncoding = "UTF-8";
	
	private static WindowManager wm=null;
	// Window position of the overlay; gravity is top-left, so x and y are pixel offsets from the
	// screen's top-left corner, changed by drag, snap and rotation.
	private static WindowManager.LayoutParams params=null;
	private static LinearLayout.LayoutParams menu_params = null;
	private static ImageButton menu;
	// Static, so it outlives the service instance; it is cleared only when a reply carries a
	// non-empty Menu array, so a failed or empty reply keeps the previous buttons.
	private static List<NPButtonAction> ButtonList = new ArrayList<NPButtonAction>();
	
	private static FrameLayout rootLayout;
	private static FrameLayout.LayoutParams rootparams;
	private RelativeLayout BtnMenu;
	private LinearLayout MenuControl;
	private LinearLayout ListMenu;
	private static ImageView FirstImg;
	private static ImageView LastImg;
	
	private static ImageView RedDot;
	
	// Downloaded by LoadImage and null until then; SetMenuShow falls back to the built-in images
	// while they are null.
	private static Bitmap openiconbitmap;
	private static Bitmap closeiconbitmap;
	private static Bitmap righticonbitmap;
	
	private String TAG="NPToolListService";
	
	// A null openiconurl also marks that no server data is held, which makes onStartCommand send
	// the request; onDestroy sets it back to null.
	private static String openiconurl;
	private static String closeiconurl;
	private static String lefticonurl;
	private static String righticonurl;
	
	// Starting y of the overlay, taken from the intent or else NICECOUNT_Y, three quarters of the
	// way down the screen.
	private int DefaultY = 0;
	
	private int NICECOUNT_Y = 0;
	
	private static int heightpixels = 0;
	private static int widthpixels = 0;
	// The icon size is taken from the short side so the button keeps one size in portrait and
	// landscape.
	private static int shortside = 0;
	private static int longside = 0;
	
	private String useraccount = "";
	private String userpwd = "";
	private String userid = "";
	private String usertoken = "";
	
	private String appid = "";
	
	private String apikey = "";
	
	private String serverid = "";
	private String roleid = "";
	
	private int Country = 0;
	
	private String AutoLoginUrl = "";
	
	// lasttimestr is the reply saved when the user last opened the menu; thistimestr is the
	// current raw reply; when they differ the red dot is shown.
	private String lasttimestr = "";
	private String thistimestr = "";
	
	private boolean Debug = true;
	
	private static boolean firstlogin = false;
	private static boolean isMove = false;
	// isMenu is true while the list is shown; isBackGround follows activity pause and resume;
	// isDestory is set once onDestroy runs.
	private static boolean isMenu = false;
	private static boolean isDestory = false;
	private static boolean isBackGround = false;
	
	private static Handler backhandle = new Handler();
	// Receives the delayed message from MyRunnable and hides the overlay only if, at that moment,
	// the app is still paused and the service not destroyed.
	private static Handler IconVisibilityHanlder = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isBackGround && !isDestory){ //in background
				if(rootLayout != null){
					rootLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
		
	};
	
	// Set in SetUI to 13% of the short screen side.
	int iconsize;
	
	// One timer reused for every fade, restarted instead of created again.
	CountDownTimer countdown;
	
	// Height of the list images, about 0.794 of iconsize.
	int listlimit;
	
	// Handed to each list button; any message it receives closes the list if it is open.
	private Handler menuconrol = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isMenu){ 
				Log.i(TAG,"menu hide");
				SetMenuShow(false);
				isMenu = false;
			}
		}
		
	};	
	
	// Running instance, used as the Context when list views are built.
	private static Service myService;
	

	private void LoggerE(String value){
		if(Debug)
			Log.e(TAG,value);
	}
	
	private void LoggerI(String value){
		if(Debug)
			Log.i(TAG,value);
	}
	
	// Reads the reply saved when the menu was last opened, or "" if none was saved.
	private void GetlastTimeString(){
		lasttimestr = PreferenceManager.getDefaultSharedPreferences(this).getString("NPTOOLLISTSTR", "");
	}
	
	
	// Marks the current reply as seen, so a later start with the same reply shows no red dot;
	// commit writes synchronously.
	private void SetlastTimeString(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edt = sp.edit();
		try{
			edt.putString("NPTOOLLISTSTR", thistimestr);
		}
		catch(Exception ex){}
		edt.commit();
	}	

	
	// Gets the downloaded body from the "data" key. A null body builds nothing; a failed lookup
	// leaves data as "", which fails JSON parsing, yet SetUI still runs with the old or empty
	// ButtonList and no dot, since thistimestr and lasttimestr both stay "" on a first run.
	private Handler serverlisthandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = "";

			try{
				data = msg.getData().getString("data");
			}
			catch(Exception ex){
				Log.e(TAG,"Server connection failed");
			}

			if(data != null){
				boolean setdot = false;
				try{

					JSONObject jObject = new JSONObject(data);
					
					LoggerI("is json obj " + data);
					
					// Stored before the Code check, so any parseable reply, even an unsuccessful
					// one, takes part in the red dot comparison.
					thistimestr = data;
					
					GetlastTimeString();
					
					int code = jObject.getInt("Code");
					
					// Only Code 1 replaces icon URLs and buttons; any other code keeps what was
					// already held.
					if(code == 1){
						//do success
						openiconurl = jObject.getString("Openicon");
						closeiconurl = jObject.getString("Closeicon");
						lefticonurl = jObject.getString("Lefticon");
						righticonurl = jObject.getString("Righticon");
						
						LoggerE(openiconurl);
						LoggerE(closeiconurl);
						LoggerE(righticonurl);
						// getJSONObject throws if ResultObj, Obj or Menu is missing, which the
						// catch below absorbs; an error partway through the loop keeps the entries
						// already added.
						JSONArray menu = jObject.getJSONObject("ResultObj").getJSONObject("Obj").getJSONArray("Menu");
						if (menu != null && menu.length() > 0) {
							ButtonList.clear();
							for(int x = 0;x < menu.length();x++){
								JSONObject obj = menu.getJSONObject(x);
								if(obj != null){
									NPButtonAction btn = new NPButtonAction();
									
									btn.setId(obj.getInt("ID"));
									btn.setName(obj.getString("Name"));
									btn.setIconurl(obj.getString("IconUrl"));
									btn.setActionType(obj.getInt("ActionType"));
									btn.setActionUrl(obj.getString("ActionUrl"));
									
									// The account and password come from GetUserData, which runs
									// before the request is sent.
									btn.setAppId(appid);
									btn.setUseraccount(useraccount);
									btn.setUserpwd(userpwd);
									btn.setApikey(apikey);
									
									ButtonList.add(btn);
								}
							}
						}
					}


				}
				catch(Exception ex){
					Log.e(TAG,"Not json obj error " + data);
				}

				Log.e(TAG,"Go set default data");
			
				// Example: on a first install lasttimestr is "" and a non-empty reply differs from
				// it, so the dot is shown.
				if(thistimestr.compareTo(lasttimestr) != 0){
					setdot = true;
				}
				
				SetUI(setdot);
			}
			
			
		}
		
	};	
	
	// Only Country 0 has a login URL; other values leave AutoLoginUrl unchanged, "" on a first
	// start.
	private void SwitchCountryUrl(){
		switch (Country) {
		case 0:
			AutoLoginUrl = "http://203.0.113.10/api/MemberLogin";
			break;
		}
	}
	
	
	
	
	// The get calls throw only when the intent itself is null, in which case the service stops; a
	// missing string extra simply yields null.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG,"onStartCommand");
		
		try{
			Country = intent.getIntExtra("Country", 0);
		}
		catch(Exception ex){
			Log.i(TAG,"Country fail");
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		
		SwitchCountryUrl();	
		
		try{
			appid = intent.getStringExtra("appid");
		}
		catch(Exception ex){
			Log.i(TAG,"appid fail");
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		
		try{
			userid = intent.getStringExtra("uid");
		}
		catch(Exception ex){
			Log.i(TAG,"userid fail");
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}	
		
		try{
			apikey = intent.getStringExtra("apikey");
		}
		catch(Exception ex){
			Log.i(TAG,"apikey fail");
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		
		try{
			serverid = intent.getStringExtra("serverid");
			if(serverid == null)
				serverid = "";
		}
		catch(Exception ex){
			serverid = "";
		}
		
		try{
			roleid = intent.getStringExtra("roleid");
			if(roleid == null)
				roleid= "";
		}
		catch(Exception ex){
			roleid = "";
		}
		
		try{
			// Reset on every start, but SetUI applies it only when it first builds the overlay.
			DefaultY = intent.getIntExtra("DefaultY", NICECOUNT_Y);
		}
		catch(Exception ex){
			DefaultY = NICECOUNT_Y;
		}
		
		// The request is sent on the first start after creation or onDestroy, and again on each
		// start while no successful reply has set the open icon URL.
		if(openiconurl == null){
			GetUserData();
			NPToolHttpGet Get = new NPToolHttpGet();
			Get.sethandler(serverlisthandler);
			
			// Values are appended without encoding, so a missing appid or uid appears as the text
			// null in the query.
			String url = "https://api.toolbar-widget.example/api/Open/GetWidgetData?appid=" + appid + "&uid=" + userid + "&Serverid=" + serverid + "&Role=" + roleid  + "&system=1";
			Get.execute(url);
		}


		return super.onStartCommand(intent, flags, startId);
	}	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	// Prefers SharedPreferences and falls back to Settings.System when a value is empty; each
	// value is URL-decoded, then Base64 and AES decrypted, and any failure leaves the field as it
	// was.
	private void GetUserData(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);	
		
		String pwd = sp.getString(successpassword, ""); 
		try{
			if(pwd.compareTo("") == 0){
				pwd = Settings.System.getString(this.getContentResolver(), successpassword);
			}
			
			userpwd = decrypt(URLDecoder.decode(pwd == null?"":pwd, "utf-8"), "YOUR_AES_KEY");			
		}
		catch(Exception ex){}
		
		String acc = sp.getString(successaccount, "");
		try{
			if(acc.compareTo("") == 0){
				acc = Settings.System.getString(this.getContentResolver(), successaccount);
			}					
			useraccount = decrypt(URLDecoder.decode(acc== null?"":acc, "utf-8"), "YOUR_AES_KEY");
		}
		catch(Exception ex){}
	}
	
    // Takes the UTF-8 bytes of the key into a 16-byte AES-128 key: a 20-byte key keeps its first
    // 16 bytes, a 10-byte key is padded with 6 zero bytes.
    private static byte[] getKeyBytes(final String key) throws UnsupportedEncodingException {
        byte[] keyBytes= new byte[16];
        byte[] parameterKeyBytes= key.getBytes(characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

    // Base64-decodes the message, uses the same 16 derived bytes as both key and IV, and reads the
    // plaintext as UTF-8.
    private static String decrypt(final String message, final String key) throws Exception {
        return new String(decrypt(Base64.decode(message, Base64.DEFAULT),
        		getKeyBytes(key), getKeyBytes(key)), characterEncoding);
    }
	
    public static byte[] decrypt(final byte[] encrypted, final byte[] keyBytes, final byte[] initialVector)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        final Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(encrypted);
    }	
	
	// Runs once per instance, before the first onStartCommand.
	@Override
	public void onCreate() {  //this is the first function
		super.onCreate();
		Log.e(TAG,"onCreate");

		isDestory = false;
		
		
		wm=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		
		// Registered on the Application, so pause and resume of every activity in the app reach
		// the callback.
		getApplication().registerActivityLifecycleCallbacks(callback);
		
		myService = this;
		
        int[] metric = getPhoneMetrics(wm);
        
        widthpixels = metric[0];
        heightpixels = metric[1];
        if(widthpixels < heightpixels){
        	shortside = widthpixels;
        	longside = heightpixels;
        }else{
        	shortside = heightpixels;
        	longside = widthpixels;
        }
        
        
        // Integer division comes first: a height of 1920 gives 480*3 = 1440, and 1918 gives 479*3
        // = 1437.
        NICECOUNT_Y = heightpixels /4 * 3;
        
		DefaultY = NICECOUNT_Y;
		
		firstlogin = true;
	}
	
	// Removing the overlay and nulling rootLayout make the next SetUI build it anew, and nulling
	// openiconurl makes the next start fetch again; ButtonList and the bitmaps keep their values.
	@Override
	public void onDestroy() {
		Log.i(TAG,"onDestroy");
		if(callback != null)
			getApplication().unregisterActivityLifecycleCallbacks(callback);
		
		if(rootLayout != null)
			wm.removeView(rootLayout);
		
		if(openiconurl != null){
			openiconurl = null;
		}
		isDestory = true;
		rootLayout = null;
		super.onDestroy();
	}	
	
	
	// Keeps the button on the edge it was on: an x below the button width counts as the left edge,
	// anything else moves it to the new right edge.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		int[] metric = getPhoneMetrics(wm);
        
        widthpixels = metric[0];
        heightpixels = metric[1];
        
        if(widthpixels < heightpixels){
        	shortside = widthpixels;
        	longside = heightpixels;
        }else{
        	shortside = heightpixels;
        	longside = widthpixels;
        }
        
        if(BtnMenu != null){
        	
	        if(params.x < BtnMenu.getWidth()){
	        	params.x = 0;
	        	//on left
	        }
	        else{
	        	//on right
	        	params.x = widthpixels - BtnMenu.getWidth();
	        }
        
	        // Example: at y 1700 in a 1080x1920 portrait screen, turning to 1920x1080 gives 1700 >
	        // 1080, so y becomes 1080 minus the button height.
	        if(params.y > heightpixels){
	        	params.y = heightpixels - BtnMenu.getHeight(); 
	        }
        
        }
        
        // params is null until SetUI has run, so rotating before the first reply only updates the
        // metrics.
        if((wm != null) && (rootLayout != null) && (params != null)){
	        wm.updateViewLayout(rootLayout, params);
        }
        
		super.onConfigurationChanged(newConfig);
	}
	
	// Only resume and pause change state; the other callbacks only log.
	@SuppressLint("NewApi")
	private Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
	    @Override
	    public void onActivityStarted(Activity activity) {
	    	LoggerE( activity.getLocalClassName() + " onActivityStarted" );
	    }

	    @Override
	    public void onActivityStopped(Activity activity) {
	    	LoggerE( activity.getLocalClassName() + " onActivityStopped" );
	    }

	    @Override
	    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	    	LoggerE( activity.getLocalClassName() + " onActivitySaveInstanceState" );
	    }

	    @Override
		public void onActivityResumed(Activity activity) {
	    	LoggerE( activity.getLocalClassName() + " onActivityResumed" );
	    	
	    	isBackGround = false;
	    	
	    	if(rootLayout != null)
				rootLayout.setVisibility(View.VISIBLE);
		}
	    
	    @Override
		public void onActivityPaused(Activity activity) {
	    	isBackGround = true;
			
	    	LoggerE( activity.getLocalClassName() + " onActivityPaused" );
	    	
	    	// Hiding is deferred through MyRunnable so that a resume arriving in the meantime
	    	// clears isBackGround and the overlay stays visible.
	    	backhandle.post(new MyRunnable());
	    	
		}
	    
	    @Override
		public void onActivityDestroyed(Activity activity) {
	    	LoggerE( activity.getLocalClassName() + " onActivityDestroyed" );
		}

	    @Override
	    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	    	LoggerE( activity.getLocalClassName() + " onActivityCreated" );
	    }

	};
	
	// Waits half a second on the thread of backhandle, then sends the message whose handler checks
	// the flags at handling time.
	public static class MyRunnable  implements Runnable {  

		@Override  
		public void run() {  
			try {  
				Thread.sleep(500);  
			} catch (InterruptedException e) {  
	         e.printStackTrace();  
			}
			IconVisibilityHanlder.sendEmptyMessage(1);
		}
	};
	
	// Same check as IconVisibilityHanlder, but needs rootLayout to be non-null.
	private static void setIconVisibility(){
		if(isBackGround && !isDestory){ //in background
			
			rootLayout.setVisibility(View.INVISIBLE);
			
		}   
	}	
	
    // Returns width then height of the default display in the current orientation, so both swap on
    // rotation.
    public static int[] getPhoneMetrics(WindowManager wm) {

        int info[] = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        info[0] = dm.widthPixels;
        info[1] = dm.heightPixels;    

        return info;
    }
	
    // Measures with UNSPECIFIED specs, giving the size the view asks for before any layout, as
    // {width, height}.
    public static int[] getwidthAndHeightOnCreate(View mView) {
        // Measure with unspecified constraints
        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        int measuredHeight = mView.getMeasuredHeight();

        int measuredWidth = mView.getMeasuredWidth();

        return new int[] { measuredWidth, measuredHeight };
    }
	
	
	// Starts downloads only when all three URLs are set; each task works out which icon it holds
	// by comparing its URL.
	private void RefreshView() {
		if(openiconurl != null && closeiconurl != null && righticonurl != null){
			new LoadImage().execute(openiconurl);
			new LoadImage().execute(closeiconurl);
			new LoadImage().execute(righticonurl);
		}
	}

	
	
	public void SetUI(boolean isshow){
		
	     // Example: a short side of 1080 gives iconsize (int)140.4 = 140 and listlimit (int)111.18
	     // = 111.
	     iconsize = (int)(shortside * 0.13);
	     
	     listlimit = (int)(iconsize * 0.7941176470588235 );
	     
	     Log.i(TAG,"setui");
	     boolean isexist = (rootLayout != null);
	     
	     // When the overlay already exists, only the window params are applied again; the red dot,
	     // list and button keep their earlier state and isshow has no effect.
	     if(!isexist){
	    	 Log.i(TAG,"update no");
		     rootLayout = new FrameLayout(this);
		     // Fixed ids; TouchListen recognises the button by id 106.
		     rootLayout.setId(101);
		     rootparams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		     rootLayout.setLayoutParams(rootparams);
		     
				ListMenu = null;
				ListMenu = new LinearLayout(myService);
				LinearLayout.LayoutParams listparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, iconsize);
				ListMenu.setId(102);
				ListMenu.setLayoutParams(listparams);
				ListMenu.setOrientation(LinearLayout.HORIZONTAL);
				
				
				// Hidden until SetMenuShow(true); GONE lets the wrap-content window shrink to the
				// button alone.
				ListMenu.setVisibility(View.GONE);	
				rootLayout.addView(ListMenu);
		     
		     
				MenuControl = null;
				MenuControl = new LinearLayout(myService);
				LinearLayout.LayoutParams parmsController = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, iconsize);
				MenuControl.setId(103);
				MenuControl.setLayoutParams(parmsController);
				rootLayout.addView(MenuControl);
				

				RedDot = null;
				RedDot = new ImageView(this);
				
				// Dot is a quarter of the icon, placed at its top-right: with 140 it is 35 wide at
				// left margin 105.
				int dotsize = iconsize/4;
				RelativeLayout.LayoutParams forDotparams = new RelativeLayout.LayoutParams(dotsize, dotsize);
				forDotparams.leftMargin = iconsize - dotsize;
				RedDot.setLayoutParams(forDotparams);
				RedDot.setScaleType(ImageView.ScaleType.FIT_XY);
				
				if(!isshow){
					RedDot.setVisibility(View.INVISIBLE);
				}
				else{
					RedDot.setVisibility(View.VISIBLE);
				}
				RedDot.setBackgroundDrawable(new BitmapDrawable(getResources(),NPToolListImage.GetImage(NPToolListImage.ListImage.reddotimg)));
				RedDot.setId(110);
				 
				
				
			     BtnMenu = null;
			     BtnMenu = new RelativeLayout(this);
			     RelativeLayout.LayoutParams btnparams = new RelativeLayout.LayoutParams(iconsize,iconsize);
			     
			     BtnMenu.setLayoutParams(btnparams);
			     BtnMenu.setId(105);
			     MenuControl.addView(BtnMenu);
			     
				
			     
				menu = null;
				menu = new ImageButton(this);	
				

				
				// The downloads finish in onPostExecute on the main thread, so their results are
				// applied only after this method returns and the button exists.
				RefreshView();
				
				menu.setBackgroundDrawable(new BitmapDrawable(getResources(),NPToolListImage.GetImage(NPToolListImage.ListImage.bananaclosebtn)));
				
				menu_params = new LinearLayout.LayoutParams(iconsize, iconsize);
				menu.setScaleType(ImageView.ScaleType.FIT_XY);
				menu.setLayoutParams(menu_params);
				menu.setOnTouchListener(TouchListen);
				menu.setId(106);
				
				BtnMenu.addView(menu);
				BtnMenu.addView(RedDot);
				
				// With a custom close icon the button stays hidden until LoadImage shows it;
				// without one the fade timer starts now.
				if(closeiconurl != null){
					menu.setVisibility(View.INVISIBLE);
				}
				else{
					SetMenuToHalfAlpha();
				}
			
				// Passes the vertical gap, the list image height and the icon size, in that order;
				// with 140 and 111 that is 14, 111, 140.
				setClickList((iconsize - listlimit)/2,listlimit,iconsize);
				
				params = new WindowManager.LayoutParams();//宣告一個WindowManager.LayoutParams的物件並進行參數設置
				
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				// The window type ends as TYPE_TOAST, since this assignment replaces the one
				// before it.
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
				
				// --- 設置圖檔型態為1
				params.format=1;
				// Not focusable, so key input stays with the app below; not touch modal, so
				// touches outside the overlay go to the windows behind it.
				params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				// --- 設置參數
				params.width=WindowManager.LayoutParams.WRAP_CONTENT;
				params.height=WindowManager.LayoutParams.WRAP_CONTENT;
				
				params.gravity = Gravity.TOP | Gravity.LEFT;
				
				params.y = DefaultY;
	     }

			
			// The window is added once and updated after that.
			if(isexist){
				wm.updateViewLayout(rootLayout, params);
			}else{
				wm.addView(rootLayout, params);
	  			Log.i("tag","add view");
			}

	}

	// Fallback list when no buttons were received: an invisible spacer the size of the button, an
	// error image and an end cap.
	private void setClickListOffline(int listimgsize,int addpaddingY,int iconsize){
		FirstImg = null;
		FirstImg = new ImageView(myService);
		LinearLayout.LayoutParams firstparams = new LinearLayout.LayoutParams(this.iconsize, this.iconsize);
		FirstImg.setId(104);
		FirstImg.setBackgroundDrawable(new BitmapDrawable(this.getResources(),NPToolListImage.GetImage(NPToolListImage.ListImage.bananaopenbtn)));
		FirstImg.setScaleType(ImageView.ScaleType.FIT_XY);
		FirstImg.setLayoutParams(firstparams);
		ListMenu.addView(FirstImg);
		// INVISIBLE still takes up width, so the following items start to the right of the button,
		// which sits at the frame's top-left over this spacer.
		FirstImg.setVisibility(View.INVISIBLE);
		
		
		ImageView middle = new ImageView(this);
		
		// Width keeps the image aspect ratio at listlimit height: with 111, 178*111/135 = 146.35
		// gives 146, and the end cap 60*111/135 gives 49.
		int blurwidth = CountwidthByHeight(135 , this.listlimit , 178);
		
		LinearLayout.LayoutParams middleparams = new LinearLayout.LayoutParams(blurwidth,this.listlimit);
		
		middle.setId(1001);
		
		middle.setBackgroundDrawable(new BitmapDrawable(this.getResources(),NPToolListImage.GetImage(NPToolListImage.ListImage.Connectionerror)));
		
		// Centres the shorter image in the icon-high row: (140 - 111) / 2 = 14.
		middleparams.topMargin = (this.iconsize - this.listlimit) / 2;
		middle.setLayoutParams(middleparams);
		
		middle.setScaleType(ImageView.ScaleType.FIT_XY);
		ListMenu.addView(middle);
		
		
		LastImg = null;
		LastImg = new ImageView(this);
		blurwidth = CountwidthByHeight(135 , this.listlimit , 60);
		LinearLayout.LayoutParams lastparams = new LinearLayout.LayoutParams(blurwidth,this.listlimit);
		LastImg.setId(109);
		
		LastImg.setBackgroundDrawable(new BitmapDrawable(this.getResources(),NPToolListImage.GetImage(NPToolListImage.ListImage.lastimg)));
		
		lastparams.topMargin = (this.iconsize - this.listlimit) / 2;
		LastImg.setLayoutParams(lastparams);
		LastImg.setScaleType(ImageView.ScaleType.FIT_XY);
		ListMenu.addView(LastImg);
	}
	
	// Clears old children first so repeated calls do not duplicate items, then builds the same
	// spacer followed by one NPToolImageButton per ButtonList entry, in list order.
	private void setClickList(int listimgsize,int addpaddingY,int iconsize){
		if(ListMenu.getChildCount() != 0){
			ListMenu.removeAllViews();
			Log.i("tag","remove all views");
		}
		
		if(ButtonList.isEmpty()){
			setClickListOffline( listimgsize, addpaddingY, iconsize);
			return;
		}

		//Icon
		FirstImg = null;
		FirstImg = new ImageView(myService);
		LinearLayout.LayoutParams fparams = new LinearLayout.LayoutParams(this.iconsize, this.iconsize);
		FirstImg.setId(104);
		FirstImg.setBackgroundDrawable(new BitmapDrawable(this.getResources(),NPToolListImage.GetImage(NPToolListImage.ListImage.bananaopenbtn)));
		FirstImg.setScaleType(ImageView.ScaleType.FIT_XY);
		FirstImg.setLayoutParams(fparams);
		ListMenu.addView(FirstImg);
		FirstImg.setVisibility(View.INVISIBLE);
		

		for(int x = 0;x < ButtonList.size();x++){
			NPToolImageButton Button = new NPToolImageButton(this,listimgsize, addpaddingY, iconsize, ButtonList.get(x), menuconrol);
			ListMenu.addView(Button);
		}
		
	}	
	
	// Scales imagewidth by height/baseheight and truncates toward zero.
	private int CountwidthByHeight(int baseheight,int height,int imagewidth){
		return (int)(imagewidth * ((double)height/baseheight));
	}
	
	// Scales the drawable's minimum size to height h2; a minimum height of 0 makes the factor
	// infinite, so the height becomes 0 and a positive width becomes Integer.MAX_VALUE.
	private DrawableObjects CountScaleByHeight(Drawable draw,int h2){
		DrawableObjects scale = new DrawableObjects();
		int h1 = draw.getMinimumHeight();
		int w1 = draw.getMinimumWidth();
		scale.setDraw(draw);
		double scaleD = (double)h2 / h1;
		scale.setHeight((int)(h1 * scaleD));
		scale.setWidth((int)(w1 * scaleD));
		return scale;
	}
	

	
	// Callers set isMenu themselves after this returns.
	private void SetMenuShow(boolean show){
		
		if(show){

			
			// Opening the list counts as seeing the reply: the dot goes away and the current reply
			// is saved as the last one.
			if(RedDot.getVisibility() == View.VISIBLE){
				RedDot.setVisibility(View.INVISIBLE);
				SetlastTimeString();
			}
			
			
			
			// The downloaded open icon is used only when both open and close bitmaps exist;
			// otherwise the built-in open image is used.
			if(closeiconbitmap != null && openiconbitmap != null){
				Bitmap bmp = Bitmap.createScaledBitmap(openiconbitmap, iconsize, iconsize, true);
				BitmapDrawable bmpdraw = new BitmapDrawable(bmp);
				   menu.setBackgroundDrawable(bmpdraw);
			}
			else{
				menu.setBackgroundDrawable(new BitmapDrawable(this.getResources(),NPToolListImage.GetImage(NPToolListImage.ListImage.bananaopenbtn)));
			}
			Log.e("tag","Show menu view");
			ListMenu.setVisibility(View.VISIBLE);	
			// Relayout makes the wrap-content window grow to include the list.
			wm.updateViewLayout(rootLayout, params);
		}
		else{
			
			if(closeiconbitmap != null){
				Bitmap bmp = Bitmap.createScaledBitmap(closeiconbitmap, iconsize, iconsize, true);
				BitmapDrawable bmpdraw = new BitmapDrawable(bmp);
				   menu.setBackgroundDrawable(bmpdraw);
			}
			else{
				menu.setBackgroundDrawable(new BitmapDrawable(this.getResources(),NPToolListImage.GetImage(NPToolListImage.ListImage.bananaclosebtn)));
			}
			
			Log.e("tag","Hide menu view");
			ListMenu.setVisibility(View.GONE);
		}
	}
	
	
	
	// Per-gesture state lives in these fields across DOWN, MOVE and UP; returning false lets the
	// button's own touch handling run as well.
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener TouchListen=new View.OnTouchListener(){
		int lastX;
		int lastY;
		boolean usedup = false;
		int paramX;
		int paramY;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch(v.getId()){
			
			case 106:
				
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
							BtnMenu.isFocusableInTouchMode();
							lastX = (int) event.getRawX();
							lastY = (int) event.getRawY();
							
							LoggerI("pos lastX " + lastX);
							LoggerI("pos lastY " + lastY);
							
							// Drag math uses raw screen coordinates added to the position saved
							// here, so it is not thrown off by the window moving under the finger.
							paramX = params.x;
							paramY = params.y;
							
							// Full opacity while touched; the release restarts the fade timer.
							menu.setAlpha((float) 1.0);
					
						break;
	            
	            case MotionEvent.ACTION_UP: 
		                usedup = false;
		                // A release within 15 px on both axes is a tap: down at (100,500) and up
		                // at (110,512) is a tap, up at (100,520) is not.
		                if( Math.abs(lastX - event.getRawX()) < 15 && Math.abs(lastY - event.getRawY()) < 15)
		                {
		                	if(isMenu != true){
		                		//pop menu view to users
		                		isMenu = true;
		                		SetMenuShow(true);
		                		usedup = true;
		                	}
		                	
		                	
		                }
		                // usedup is true only when this same release opened the list, so any other
		                // release while it is open, tap or drag, closes it.
		                if(isMenu == true && usedup == false)
		                {
		                	//hide menu view from the user
		                	SetMenuShow(false);
		                	isMenu = false;
		                }
		                		                
	
		                // Snaps to the nearer side: on a 1080 px wide screen with a 140 px button,
		                // a release at x 600 moves to 940, at 400 to 0.
		                int w = widthpixels / 2;
	                	if(params.x < w){
	                		params.x = 0;
	                		wm.updateViewLayout(rootLayout, params);
							//on left
	                	}
	                	else{
	                		params.x = widthpixels - BtnMenu.getWidth();
	                		wm.updateViewLayout(rootLayout, params);
	                		//on right
	                	}
	    	            
	                	SetMenuToHalfAlpha();
		            
	            break;
	            case MotionEvent.ACTION_MOVE: 
	                
	            	// While the list is open the window cannot be dragged, but the release still
	            	// closes it and snaps.
	            	if(isMenu){
	                	return false;
	                }
	                
	                int dx = (int) event.getRawX() - lastX;
	                int dy = (int) event.getRawY() - lastY;
	                	
	            	params.x = paramX + dx;
	            	params.y = paramY + dy;
	            	wm.updateViewLayout(rootLayout, params);
	                    
	                break;
			}
				break;
			}
			

			return false;
		}        

	};
	
	// Posted from the timer's onFinish so the fade runs on this handler's thread.
	private Handler AlphaToHalf = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(menu != null)
				menu.setAlpha((float) 0.5);
		}
		
	};
	
	// Each call pushes the fade back: a release at 0 s and another at 4 s fade the button at 14 s,
	// and only if the list is closed by then.
	private void SetMenuToHalfAlpha(){
		if(countdown == null){
			countdown = new CountDownTimer(10000, 1000) {

			     public void onTick(long millisUntilFinished) {
			     }

					public void onFinish() {
			         if (!isMenu) {
							AlphaToHalf.sendEmptyMessage(1);
			         }
			     }
			  }.start();
			}
			else{
				countdown.cancel();
				countdown.start();
			}
	}
	

    
	// Holds a drawable with a width and height scaled by CountScaleByHeight.
	public class DrawableObjects{
		private Drawable draw;
		private int height;
		private int width;
		public Drawable getDraw() {
			return draw;
		}
		public void setDraw(Drawable draw) {
			this.draw = draw;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
	}
	
	
	
	// Downloads one icon; type records which one, so onPostExecute knows where to apply it, and
	// stays -1 when the URL matches none.
	private class LoadImage extends AsyncTask<String, String, Bitmap> {

		int type = -1;

	    @Override
	    protected Bitmap doInBackground(String... args) {
	        try {
	        	// Checked in the order open, close, right; a null held URL makes compareTo throw,
	        	// which is caught and gives null.
	        	if(args[0].compareTo(openiconurl) == 0){
	    	        openiconbitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
	    	        type = 0;
	    	        return openiconbitmap;
	        	}
	        	
	        	else if(args[0].compareTo(closeiconurl) == 0){
	    	        // type is set before the download here, so a failed close icon still reaches
	    	        // the branch that makes the button visible.
	    	        type = 1;
	    	        closeiconbitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
	    	        return closeiconbitmap;
	        	}
	        	else if(args[0].compareTo(righticonurl) == 0){
	        		righticonbitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
	        		type = 2;
	        		return righticonbitmap;
	    		}
	        	
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Bitmap image) {

	        // Runs on the main thread, where it is safe to change the views built in SetUI.
	        if(image != null){
	        	
	        	switch(type){
	        	case 0:
	        		openiconbitmap = image;
	        		break;
	        	case 1:
	        		closeiconbitmap = image;
	        		// Scaled to iconsize so the downloaded icon matches the button size.
	        		Bitmap bmp = Bitmap.createScaledBitmap(image, iconsize, iconsize, true);
	        		BitmapDrawable bmpdraw = new BitmapDrawable(bmp);
	        		   menu.setBackgroundDrawable(bmpdraw);
	        		menu.setVisibility(View.VISIBLE);
	        		SetMenuToHalfAlpha();
	        		
	        		break;
	        	case 2:
	        		righticonbitmap = image;
					
					LastImg = null;
					LastImg = new ImageView(myService);
					// End cap keeps a 60:135 width-to-height ratio at listlimit height and is
					// appended after all list items.
					int blurwidth = CountwidthByHeight(135 , listlimit , 60);
					LinearLayout.LayoutParams lastparams = new LinearLayout.LayoutParams(blurwidth,listlimit);
					LastImg.setId(109);
					if(righticonbitmap != null){
						Bitmap bmpLast = Bitmap.createScaledBitmap(righticonbitmap, blurwidth, listlimit, true);
		        		BitmapDrawable bmpdrawLast = new BitmapDrawable(bmpLast);
		        		LastImg.setBackgroundDrawable(bmpdrawLast);
					}
					else
						LastImg.setBackgroundDrawable(new BitmapDrawable(getResources(),NPToolListImage.GetImage(NPToolListImage.ListImage.lastimg)));
					
					
					lastparams.topMargin = (iconsize - listlimit) / 2;
					// Sets all four margins, with the same top margin as the line before.
					lastparams.setMargins(0, ((iconsize - listlimit) / 2), 0, 0);
					LastImg.setLayoutParams(lastparams);
					LastImg.setScaleType(ImageView.ScaleType.FIT_XY);
					ListMenu.addView(LastImg);
	        		
	        		break;
	        	}
	        }else if(type == 1){
	        	menu.setVisibility(View.VISIBLE);
	        }
	    }
	}	
	
}
