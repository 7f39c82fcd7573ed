/*
 * Keeps static screen metrics filled in by init(Activity): width and height in pixels, density
 * dpi, and a scale factor relative to mdpi. Until init runs, the getters return 0 and scaleFactor
 * stays 1.0. On API 17 and above, the size comes from getRealMetrics; older versions call the
 * hidden getRawWidth/getRawHeight through reflection.
 */
package com.seltara.sections.journal.photo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class DeviceUtil {
    
    /**
     * Width and height stay 0 until init succeeds.
     */
    private static int widthPX;
    private static int heightPX;
	private static int densityDpi = 0;
    /**
     * Public and mutable, so callers read it directly and can overwrite it.
     */
    public static float scaleFactor = 1.0f;
	
    @SuppressLint("NewApi")
	public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Real metrics give the full display size, including areas used by system bars.
            display.getRealMetrics(metrics);
            
            widthPX = metrics.widthPixels;
            heightPX = metrics.heightPixels;
            
        } else {
            try {
                // getMetrics fills metrics before the reflection calls, so densityDpi below is
                // still set if reflection fails. In that case width and height keep their earlier
                // values.
                display.getMetrics(metrics);
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                
                // invoke returns Object, and the result is unboxed through the Integer cast.
                widthPX = (Integer) mGetRawW.invoke(display);
                heightPX = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Set after both branches, so both API paths feed the switch below.
        densityDpi = metrics.densityDpi;
        
        // Scale relative to mdpi, e.g. 240 dpi gives 1.5. An unlisted density takes the reported
        // display density. 213 maps to 2, and 420 and 560 map to 3 and 4.
        switch (densityDpi) {
        
        case DisplayMetrics.DENSITY_LOW: // small, ldpi
            scaleFactor = 0.75f;
            break;
            
        case DisplayMetrics.DENSITY_MEDIUM: // normal, mdpi (medium-density)
            scaleFactor = 1f;
            break;
            
        case DisplayMetrics.DENSITY_HIGH: // 240dpi, hdpi
            scaleFactor = 1.5f;
            break;
            
        case DisplayMetrics.DENSITY_TV: // 213dpi
            scaleFactor = 2f;
            break;
            
        case DisplayMetrics.DENSITY_XHIGH: // 320dpi, xhdpi
            scaleFactor = 2f;
            break;
            
        case 420: // 420dpi
            scaleFactor = 3f;
            break;
            
        case 480: // 480dpi, xxhdpi
            scaleFactor = 3f;
            break;
            
        case 560: // 560dpi
            scaleFactor = 4f;
            break;
            
        case DisplayMetrics.DENSITY_XXXHIGH: // 640dpi, xxxhdpi
            scaleFactor = 4f;
            break;

        default:
            // The reported density is dpi/160, so for example 400 dpi gives 2.5.
            scaleFactor = metrics.density;
            break;
        }
        
        
        
        // Only logged; nothing here depends on the manufacturer.
        Log.d("Manufacturer", "Manufacturer: " + Build.MANUFACTURER);
    }
    
    public static int getScreenWidth() {
        return widthPX;
    }
    
    public static int getScreenHeight() {
        return heightPX;
    }
    
    public static int getDPI() {
    	return densityDpi;
    }
}
