package net;

import com.jalnotia.fourd.R;

/**
 * The main layout and the preferences screen.
 */
public final class LayoutRes {
    public static final int main = R.layout.main;
    public static final int preferences = R.xml.preferences;
}
