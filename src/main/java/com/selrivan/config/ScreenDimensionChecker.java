/*
 * Measures the display once in check, arranges the sides so width is the shorter and height the
 * longer, and classifies the result into one of six standard sizes. Scale factors compare those
 * sides with a 600x1024 base so layout code can resize fixed values; because they read static
 * fields filled by check, they return 0 until check has run. It also keeps a persistent flag in
 * SharedPreferences that marks an unsupported configuration as reported, and builds the subject,
 * body and recipients for such a report mail.
 */
package com.selrivan.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public final class ScreenDimensionChecker {

	public static final int REQUEST_CODE = 999;

	private static final String  TAG = ScreenDimensionChecker.class.getSimpleName();

    private static final String  MAIL_TITLE   = "New Screen config:Android-";
    private static final String  MESSAGE1         = "Game is not yet designed for this screen resolution!\nWould you like to let us know about your device configurations,\nso that we can design it for you?";
    private static final String  MESSAGE2 = "New device configuration!\nGame may not support this screen resolution now!\nHow would you like to proceed?";
    private static final String  MAIL_RECIPIENT_1     = "feedback@appmaker.example";

    public static final String ALERT_SCREEN_NOT_SUPPORTED_TITLE     = "Warning!";
    public static final String ALERT_SCREEN_NOT_SUPPORTED_MESSAGE = MESSAGE2;
    public static final String ALERT_BUTTON_REPORT = "Report to developer";
    public static final String ALERT_BUTTON_LET_ME_CHECK = "Let me check first";
    public static final String ALERT_BUTTON_DONT_SHOW_AGAIN = "Don't show again!";
    

    //maximum threshold allowed for determining a screen,is 170
    private static final int THRESHOLD = 170;
    
    private static final Boolean DEBUG = Boolean.FALSE;
    
    //Summary: Supported Screen Dimension and density
    
    private static final float BASE_SCREEN_DENSITY = 1.0F;

    /**
     * The landscape base is the portrait base with its sides swapped.
     */
    private static final int BASE_SCREEN_HEIGHT_PORTRAIT = 1024;
    private static final int BASE_SCREEN_WIDTH_PORTRAIT = 600;
    private static final int BASE_SCREEN_HEIGHT_LANDSCAPE = 600;
    private static final int BASE_SCREEN_WIDTH_LANDSCAPE = 1024;

    private static final String SHARED_PREF_NAME="unsupported_config";
    private static final String SHARED_PREF_KEY_IS_REPORTED="is_reported";

    /**
     * Filled by check; these stay 0 and null until then.
     */
    private static float CURRENT_SCREEN_DENSITY;
    private static int CURRENT_SCREEN_WIDTH;
    private static int CURRENT_SCREEN_HEIGHT;
    private static STANDARD_SCREEN_SIZE currentScreenDimen; 
    private static String APP_NAME;
    private static Context APPLICATION_CONTEXT;
    /**
     * Each name gives the longer side first, then the shorter.
     */
    public static enum STANDARD_SCREEN_SIZE {DIMEN_320x480,DIMEN_480x800,DIMEN_1024x600,DIMEN_1280x736,DIMEN_1920x1200,DIMEN_2560x1600};

    public static void check(Activity app) {
	APPLICATION_CONTEXT=app.getApplicationContext();
	// Requires the application label to be a string resource, since labelRes is 0 when the label
	// is not one.
	APP_NAME= APPLICATION_CONTEXT.getResources().getString(APPLICATION_CONTEXT.getApplicationInfo().labelRes);
	DisplayMetrics metrics = new DisplayMetrics();
	app.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	Log.d(TAG, "Height :" + metrics.heightPixels);
	// The sides are copied crosswise here, then swapped below if needed, so the result does not
	// depend on the orientation at the time of the call.
	CURRENT_SCREEN_WIDTH = metrics.heightPixels;
	CURRENT_SCREEN_HEIGHT =  metrics.widthPixels;
	CURRENT_SCREEN_DENSITY = metrics.density;
	if(DEBUG){
	    Log.d(TAG,"CURRENT_SCREEN_WIDTH:"+CURRENT_SCREEN_WIDTH);
	    Log.d(TAG,"CURRENT_SCREEN_HEIGHT:"+CURRENT_SCREEN_HEIGHT);
	    Log.d(TAG,"CURRENT_SCREEN_DENSITY:"+CURRENT_SCREEN_DENSITY);
	}
	// Swaps without a temporary variable; a portrait 800x1280 screen starts as width 1280 and
	// height 800, and the sum of 2080 then yields width 800 and height 1280.
	if(CURRENT_SCREEN_HEIGHT < CURRENT_SCREEN_WIDTH){
	    CURRENT_SCREEN_HEIGHT+=CURRENT_SCREEN_WIDTH;
	    CURRENT_SCREEN_WIDTH=CURRENT_SCREEN_HEIGHT - CURRENT_SCREEN_WIDTH;
	    CURRENT_SCREEN_HEIGHT-=CURRENT_SCREEN_WIDTH;
	}
	// Bands of plus or minus 170 overlap, so the first match wins; 720x1180 fits both of the first
	// two classes and becomes 1024x600. A screen of 800x1280 misses the first band (800 > 770) and
	// becomes 1280x736. A screen that matches no band also falls back to 1024x600.
	if(widthBoundaryCheck(600) && heightBoundaryCheck(1024))
	    currentScreenDimen=STANDARD_SCREEN_SIZE.DIMEN_1024x600;
	else if(widthBoundaryCheck(736) && heightBoundaryCheck(1280))
	    currentScreenDimen=STANDARD_SCREEN_SIZE.DIMEN_1280x736;
	else if(widthBoundaryCheck(1200) && heightBoundaryCheck(1920))
	    currentScreenDimen=STANDARD_SCREEN_SIZE.DIMEN_1920x1200;
	else if(widthBoundaryCheck(1600) && heightBoundaryCheck(2560))
	    currentScreenDimen=STANDARD_SCREEN_SIZE.DIMEN_2560x1600;
	else if(widthBoundaryCheck(320) && heightBoundaryCheck(480))
	    currentScreenDimen=STANDARD_SCREEN_SIZE.DIMEN_320x480;
	else if(widthBoundaryCheck(480) && heightBoundaryCheck(800))
	    currentScreenDimen=STANDARD_SCREEN_SIZE.DIMEN_480x800;
	else
	    currentScreenDimen=STANDARD_SCREEN_SIZE.DIMEN_1024x600;
    }

    public static boolean isInLandscapeMode(Activity app) {
	final boolean isInLandscape = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	return isInLandscape;
    }

    /**
     * In landscape the height is the shorter side, and in portrait it is the longer side.
     */
    public static int getDeviceScreenHeight(boolean isInLandscapeMode) {
	int screenHeight = 0;
	if (isInLandscapeMode) {
	    screenHeight = CURRENT_SCREEN_WIDTH;
	} else {
	    screenHeight = CURRENT_SCREEN_HEIGHT;
	}
	return screenHeight;
    }

    public static int getDeviceScreenWidth(boolean isInLandscapeMode) {
	int screenWidth = 0;
	if (isInLandscapeMode) {
	    screenWidth = CURRENT_SCREEN_HEIGHT;
	} else {
	    screenWidth = CURRENT_SCREEN_WIDTH;
	}
	return screenWidth;
    }

    public static float getDeviceScreenDensity() {
	return CURRENT_SCREEN_DENSITY;
    }

    public static STANDARD_SCREEN_SIZE getMatchingStandardScreenSize() {
	return currentScreenDimen;
    }

    /**
     * Both ends of the band are inclusive, so 430 through 770 match 600.
     */
    private static boolean widthBoundaryCheck(final int width){
	if(CURRENT_SCREEN_WIDTH<=width+THRESHOLD && CURRENT_SCREEN_WIDTH>=width-THRESHOLD)
	    return true;
	return false;
    }
    private static boolean heightBoundaryCheck(final int height){
	if(CURRENT_SCREEN_HEIGHT<=height+THRESHOLD && CURRENT_SCREEN_HEIGHT>=height-THRESHOLD)
	    return true;
	return false;
    }

    /**
     * 
     * @param forWidth      true if scale factor is required for width, false if it's for height
     * @param orientation  1 for portrait 2 for landscape
     */    
    public static float getScaleFactorForCurrentDevice(Boolean forWidth,final int orientation,boolean shouldDensityInfluenceScaling){


	// Stays 0 when orientation is neither the landscape nor the portrait constant.
	float scaleFactor=0.0F;
	// forWidth is a boxed Boolean and is unboxed here, so null throws NullPointerException.
	if(forWidth)
	{
	    if(orientation==Configuration.ORIENTATION_LANDSCAPE)
		scaleFactor = (getDeviceScreenWidth(Boolean.TRUE)/((float) BASE_SCREEN_WIDTH_LANDSCAPE));
	    else if(orientation==Configuration.ORIENTATION_PORTRAIT){
		// Portrait width over 600; an 800-wide screen gives 1.3333.
		scaleFactor = (getDeviceScreenWidth(Boolean.FALSE)/((float) BASE_SCREEN_WIDTH_PORTRAIT));
	    }
	}
	else
	{
	    if(orientation==Configuration.ORIENTATION_LANDSCAPE)
		scaleFactor = (getDeviceScreenHeight(Boolean.TRUE)/((float) BASE_SCREEN_HEIGHT_LANDSCAPE));
	    else if(orientation==Configuration.ORIENTATION_PORTRAIT){
		// Portrait height over 1024; a 1280-high screen gives 1.25.
		scaleFactor = (getDeviceScreenHeight(Boolean.FALSE)/((float) BASE_SCREEN_HEIGHT_PORTRAIT));
	    }
	}
	// Since the base density is 1.0, this multiplies by the raw density; density 2.0 doubles the
	// factor.
	if(shouldDensityInfluenceScaling)
	    scaleFactor*=getDeviceScreenDensity()/BASE_SCREEN_DENSITY;
	return scaleFactor;

    }

    /*
     * Check if an unsupported configuration is already reported 
     * 
     * <p>
     * Note:
     * <blockquote> Update SHARED_PREF_KEY_IS_REPORTED when a report is generated</blockquote>  
     */
    public static boolean isUnsupportedConfigReported(){
	boolean isReported = false;
	// Reports false before check has set the context.
	if(APPLICATION_CONTEXT!=null){
	    SharedPreferences sharedPreferences = APPLICATION_CONTEXT.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
	    isReported = sharedPreferences.getBoolean(SHARED_PREF_KEY_IS_REPORTED, false);
	}
	return isReported;
    }

    public static void setUnsupportedConfigReported(){
	if(APPLICATION_CONTEXT!=null){
	    SharedPreferences pref = APPLICATION_CONTEXT.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
	    final SharedPreferences.Editor sharedPrefEditor = pref.edit();
	    sharedPrefEditor.putBoolean(SHARED_PREF_KEY_IS_REPORTED, Boolean.TRUE);
	    // commit writes to storage synchronously, so the flag is saved by the time this returns.
	    sharedPrefEditor.commit();
	}
    }

    public static String getMailBodyToReport() {
	String body="";

	//Device configuration info
	final String manufacturer = android.os.Build.MANUFACTURER;
	final String product = android.os.Build.PRODUCT;
	final String model = android.os.Build.MODEL;
	final String DESIGN = android.os.Build.DEVICE;
	final int android_sdk_version = android.os.Build.VERSION.SDK_INT;

	// Always reports the portrait pair, shorter side by longer side, whatever the device's current
	// orientation.
	final int displayWidth = getDeviceScreenWidth(Boolean.FALSE);
	final int displayHeight = getDeviceScreenHeight(Boolean.FALSE);

	body+=  "\nDevice configurations\n" + "----------------------------------------------------------\n" 
		+ "<<<<<<<<<PLEASE DO NOT MODIFY BELOW INFO>>>>>>>>>>"
		+"\n\nMANUFACTURER\t:" + manufacturer
		+"\nPRODUCT\t\t:" + product
		+"\nMODEL\t\t\t:" + model
		+"\nDESIGN\t\t\t:" + DESIGN
		+"\nSDK_INT\t\t:" + android_sdk_version
		+"\nORIENTATION\t:PORTRAIT"
		+"\nResolution\t\t:"+displayWidth+"x"+displayHeight
		+"\nDensity\t\t:"+CURRENT_SCREEN_DENSITY;

	body +="\n----------------------------------------------------------\n";

	return body;
    }

    public static String getMailTitleToReport() {
	// Before check, APP_NAME is null, and string concatenation appends the text "null".
	return MAIL_TITLE + APP_NAME;
    }

    public static String[] getMailRecipients() {
	// Each call builds a new array, so changes a caller makes to it are not seen by later calls.
	final String[] mailRecipients = new String[] { MAIL_RECIPIENT_1 };
	return mailRecipients;
    }

}
