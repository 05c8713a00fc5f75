/*
 * Copies string resource ids from the generated R class into int constants, so code in this
 * package can use them without importing R. They cover six option labels, seven comp titles, an
 * overview title, the texts of a range of positions, a placeholder, mode labels and a default mode
 * value, a latest label, and the title and two button texts of an alert. Each constant holds the
 * resource id, not the text, so callers still resolve it through a Context.
 */
package net;

import com.jalnotia.fourd.R;

/**
 * The app's strings.
 */
public final class StringRes {
    public static final int optionLabel0 = R.string.optionLabel0;
    public static final int optionLabel1 = R.string.optionLabel1;
    public static final int optionLabel2 = R.string.optionLabel2;
    public static final int optionLabel3 = R.string.optionLabel3;
    public static final int optionLabel4 = R.string.optionLabel4;
    public static final int optionLabel5 = R.string.optionLabel5;
    /**
     * compTitle7 is declared before compTitle1; declaration order has no effect, since every value
     * comes from R.
     */
    public static final int compTitle7 = R.string.compTitle7;
    public static final int compTitle1 = R.string.compTitle1;
    public static final int compTitle2 = R.string.compTitle2;
    public static final int compTitle3 = R.string.compTitle3;
    public static final int compTitle4 = R.string.compTitle4;
    public static final int compTitle5 = R.string.compTitle5;
    public static final int compTitle6 = R.string.compTitle6;
    public static final int overviewTitle = R.string.overviewTitle;
    public static final int rangeFirst = R.string.rangeFirst;
    public static final int rangeSecond = R.string.rangeSecond;
    public static final int rangeThird = R.string.rangeThird;
    public static final int rangeMiddleLive = R.string.rangeMiddleLive;
    public static final int rangeMiddle = R.string.rangeMiddle;
    public static final int rangeTail = R.string.rangeTail;
    public static final int placeholder = R.string.placeholder;
    /**
     * The last-slot label and the default label are separate ids, so each can be worded on its
     * own.
     */
    public static final int modeLabelLastSlot = R.string.modeLabelLastSlot;
    public static final int modeLabelDefault = R.string.modeLabelDefault;
    public static final int modeValueDefault = R.string.modeValueDefault;
    public static final int latestLabel = R.string.latestLabel;
    public static final int alertTitle = R.string.alertTitle;
    public static final int alertOk = R.string.alertOk;
    public static final int alertOpenLink = R.string.alertOpenLink;
}
