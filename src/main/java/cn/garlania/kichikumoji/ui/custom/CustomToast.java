/*
 * Builds a Toast whose whole view is a TextView inflated from a layout, anchored at the bottom
 * with a y offset of DensityUtil.dip2px(50.0F); callers then call show() themselves.
 */
package cn.garlania.kichikumoji.ui.custom;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.ui.util.DensityUtil;

/**
 * 自定义toast
 */
public class CustomToast {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        TextView toast_text = (TextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_custome_toast, null);

        // Below KitKat the text is set as given; from KitKat on it gets four spaces each side and
        // a trailing newline.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            toast_text.setText(text);
        }else{
            toast_text.setText("    " + text + "    \n");
        }

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(50.0F));
        toast.setDuration(duration);
        toast.setView(toast_text);

        return toast;
    }
}
