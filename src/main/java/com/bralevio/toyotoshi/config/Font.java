/*
 * Paths to font files for the views of each screen, kept as string constants grouped by screen.
 */
package com.bralevio.toyotoshi.config;

public class Font {

    /**
     * === Splash Activity Views === *
     */

    public static final String SPLASH_ACTIVITY_MESSAGE = "fonts/Roboto-Light.ttf";

    /**
     * === Navigation Views === *
     */
    public static final String NAV_ACTIVE = "fonts/RobotoCondensed-Light.ttf";
    public static final String NAV_INACTIVE = "fonts/RobotoCondensed-Regular.ttf";

    /**
     * === Forms Activity Views === *
     */
    public static final String LABEL = "fonts/Roboto-Medium.ttf";
    /**
     * OPTION, EDIT_TEXT and SPINNER name the same regular file but are separate constants, so one
     * can be changed without the others.
     */
    public static final String OPTION = "fonts/Roboto-Regular.ttf";
    public static final String EDIT_TEXT = "fonts/Roboto-Regular.ttf";
    public static final String SPINNER = "fonts/Roboto-Regular.ttf";
    /**
     * APPOINTMENT_FONT uses the same medium face as LABEL.
     */
    public static final String APPOINTMENT_FONT = "fonts/Roboto-Medium.ttf";

    /**
     * === Workshops Activity Views === *
     */
    public static final String LINK = "fonts/Roboto-Italic.ttf";
    /**
     * WORKSHOP_NAME and WORKSHOP_TITLE share the condensed regular face with NAV_INACTIVE and
     * MENU_ITEM_MESSAGE.
     */
    public static final String WORKSHOP_NAME = "fonts/RobotoCondensed-Regular.ttf";
    public static final String WORKSHOP_ADDR = "fonts/Roboto-Light.ttf";
    public static final String WORKSHOP_PHONE = "fonts/Roboto-Light.ttf";
    public static final String WORKSHOP_TITLE = "fonts/RobotoCondensed-Regular.ttf";

    /**
     * === Menu Item Views === *
     */
    public static final String MENU_ITEM_MESSAGE = "fonts/RobotoCondensed-Regular.ttf";
}
