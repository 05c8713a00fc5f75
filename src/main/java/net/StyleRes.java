package net;

import com.jalnotia.fourd.R;

/**
 * The app's theme.
 */
public final class StyleRes {
    public static final int appTheme = R.style.AppTheme;
}
