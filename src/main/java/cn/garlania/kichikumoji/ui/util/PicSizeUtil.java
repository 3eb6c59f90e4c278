/*
 * Computes one grid cell's size by dividing an available size by the number of grid items.
 */
package cn.garlania.kichikumoji.ui.util;

import android.content.res.Configuration;

import cn.garlania.kichikumoji.MyApp;

public class PicSizeUtil {
    public static int calcDesiredSize(int size ,int parentHeight ,int gridItemNum){

        int desiredSize =0;
        if (MyApp.getInstance().getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            desiredSize=size/gridItemNum;
        }else {
            desiredSize=size/gridItemNum;
        }
        // Example: size 1080 and gridItemNum 3 give 360; gridItemNum must not be zero.
        return  Math.min(desiredSize,size);
    }
}
