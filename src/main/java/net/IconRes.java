/*
 * Copies drawable resource ids from the generated R class into int constants, so code in this
 * package can use them without importing R: the app and small icons, a row background and arrow,
 * and seven comp icons numbered 1 to 7.
 */
package net;

import com.jalnotia.fourd.R;

/**
 * The app's drawables.
 */
public final class IconRes {
    public static final int appIcon = R.drawable.app_icon;
    public static final int smallIcon = R.drawable.small_icon;
    public static final int rowBackground = R.drawable.row_background;
    public static final int rowArrow = R.drawable.row_arrow;
    public static final int compIcon1 = R.drawable.comp_icon1;
    public static final int compIcon2 = R.drawable.comp_icon2;
    public static final int compIcon3 = R.drawable.comp_icon3;
    public static final int compIcon4 = R.drawable.comp_icon4;
    public static final int compIcon5 = R.drawable.comp_icon5;
    public static final int compIcon6 = R.drawable.comp_icon6;
    public static final int compIcon7 = R.drawable.comp_icon7;
}
