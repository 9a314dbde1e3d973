package com.pribelix.android.sdk.inbox.view;

/**
 * Configuration for the UI components of the InboxFragment card grid.
 */
public class InboxCardGridOptions {

    /**
     * Package-private key names, visible only inside the inbox view package. Each value equals its
     * own constant name.
     */
    static final String MESSAGE_ID = "MESSAGE_ID";
    static final String SOURCE_VIEW = "SOURCE_VIEW";
    static final String MESSAGE_DB_ID = "MESSAGE_DB_ID";



    /**
     * The class defining the inbox card detail activity.
     * It is intended to be overwritten by a custom detail view activity.
     */
    public static Class inboxCardDetailActivity = InboxCardDetailActivity.class;

    /**
     * The colour of the background of the inbox gridview
     */
    public static String gridBackgroundColour = "#FFFFFF";

    /**
     * Grid card width in pixels
     */
    public static int cardWidth = 300;

    /**
     * Grid card height in pixels
     */
    public static int cardHeight = 300;

    /**
     * Space between gridview cards
     */
    public static int cardHorizontalSpacing = 5;
    /**
     * This is the spacing between rows. The comment above covers both spacing fields.
     */
    public static int cardVerticalSpacing = 5;

    /**
     * Font size of the bottom label
     */
    public static int cardTextFontSize = 12;

    /**
     * Image size in pixels in the inbox cards
     */
    public static int cardImageWidth = 200;
    /**
     * With the defaults, a 200 x 100 image fits inside a 300 x 300 card.
     */
    public static int cardImageHeight = 100;

    /**
     * Number of columns in the grid
     */
    public static int gridColumns = 2;

    /**
     * Grid whitespace in pixels
     */
    public static int gridPaddingTop = 60;
    /**
     * Left and right padding are equal by default, so the horizontal whitespace is symmetric.
     */
    public static int gridPaddingLeft = 31;
    public static int gridPaddingRight = 31;
    public static int gridPaddingBottom = 60;

    /**
     * If true the grid will automatically fill up the screen horizontally using the provided option values.
     */
    public static boolean autoLayoutGrid = true;

    /**
     * Message to display if the inbox is empty.
     */
    public static String noContentText = "No offers available at this time";
}
