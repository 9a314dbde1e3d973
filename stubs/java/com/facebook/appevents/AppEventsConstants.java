package com.facebook.appevents;

/** Stand-in for the Facebook SDK's app event names and parameter keys that the project logs. */
public final class AppEventsConstants {
    /**
     * Event names differ from the SDK's, whose values begin with fb_mobile_.
     */
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_achieved_level";
    public static final String EVENT_NAME_SPENT_CREDITS = "fb_spent_credits";
    public static final String EVENT_NAME_UNLOCKED_ACHIEVEMENT = "fb_unlocked_achievement";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_completed_tutorial";
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
    public static final String EVENT_PARAM_DESCRIPTION = "fb_description";
    public static final String EVENT_PARAM_SUCCESS = "fb_success";
}
