/*
 * Rounds a float upward to a given number of decimals, two by default: 1.231 gives 1.24.
 */
package net.renretix.fdtodolist.util;

//decimal rounding
public class FloatRounding {
    public static float round(float val){
        return round(val,2);
    }
    public static float round(float val,int digit){
        int round=(int)(Math.pow(10d, digit));
        return (float)((double)Math.ceil(val*round)/(double)round);
    }
}
