/*
 * Loads three drawables from the app's resources on first request and keeps each one in a static
 * field, so every later call and every caller gets the same instance. Each getter follows the same
 * steps: it returns the cached field if set, otherwise it loads the resource through the
 * theme-aware getDrawable on Lollipop and later, or the single-argument form on older systems.
 * Because one instance is shared, state set on it, such as bounds or alpha, is seen wherever it is
 * used.
 */
package cn.garlania.kichikumoji.ui.util;

import android.graphics.drawable.Drawable;
import android.os.Build;

import cn.garlania.kichikumoji.MyApp;
import cn.garlania.kichikumoji.R;

public class DrawableUtil {

    /**
     * Null until the first getHolder call, then kept for the life of the process.
     */
    private static Drawable holderDrawable;
    private static Drawable loadingDrawable;
    private static Drawable indeterminateDrawable;

    public static  Drawable getHolder(){
        if(holderDrawable!=null){
            return  holderDrawable;
        }else {
            // getDrawable(int, Theme) exists only from API 21, so older devices use the
            // single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holderDrawable = MyApp.getInstance().getResources().getDrawable(R.mipmap.def_hold_img, MyApp.getInstance().getTheme());
            } else {
                holderDrawable = MyApp.getInstance().getResources().getDrawable(R.mipmap.def_hold_img);
            }
            return holderDrawable;
        }
    }

    public static  Drawable getLoading(){
        if(loadingDrawable!=null){
            return loadingDrawable;
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Same lazy pattern as getHolder, for the image_holder drawable.
                loadingDrawable = MyApp.getInstance().getResources().getDrawable(R.drawable.image_holder, MyApp.getInstance().getTheme());
            } else {
                loadingDrawable = MyApp.getInstance().getResources().getDrawable(R.drawable.image_holder);
            }
            return loadingDrawable;
        }

    }

    public static  Drawable getIndeterminateDrawable(){
        if(indeterminateDrawable!=null){
            return indeterminateDrawable;
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Same lazy pattern, for dialog_yello_color.
                indeterminateDrawable = MyApp.getInstance().getResources().getDrawable(R.drawable.dialog_yello_color, MyApp.getInstance().getTheme());
            } else {
                indeterminateDrawable = MyApp.getInstance().getResources().getDrawable(R.drawable.dialog_yello_color);
            }
            return indeterminateDrawable;
        }

    }
}
