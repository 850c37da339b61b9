/*
 * A final class of named compile-time int constants that other code uses in place of the literal
 * numbers; being compile-time constants they are copied into the code that reads them, so changing
 * one needs that code rebuilt.
 */
package com.ralnevio.documentreader.api;

public final class IntegerIds {
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int cancel_button_image_alpha = 2131361796;
    public static final int config_tooltipAnimTime = 2131361797;
    public static final int reg_camera_distance = 2131361812;
    public static final int reg_card_flip_time_full = 2131361813;
    public static final int reg_card_flip_time_half = 2131361814;
    public static final int reg_rfid_activity_error_timeout = 2131361815;
    public static final int reg_rfid_activity_nfc_not_found_timeout = 2131361816;
    public static final int reg_scale_anim_time = 2131361817;
    public static final int status_bar_notification_info_maxnum = 2131361819;
}
