/*
 * Holds named int constants in the same style, each a static final literal that javac inlines into
 * reading classes, so a changed value needs those classes rebuilt. Names are in ASCII order and
 * values rise strictly with them, so no two fields collide.
 */
package com.fenrotec.selfie;

public final class StringResources {
    /**
     * The 27 abc_ fields take the consecutive values 2131820646 through 2131820672 with no gap, so
     * within this run each value is one above the field before it.
     */
    public static final int abc_action_bar_home_description = 2131820646;
    public static final int abc_action_bar_up_description = 2131820647;
    public static final int abc_action_menu_overflow_description = 2131820648;
    public static final int abc_action_mode_done = 2131820649;
    public static final int abc_activity_chooser_view_see_all = 2131820650;
    public static final int abc_activitychooserview_choose_application = 2131820651;
    public static final int abc_capital_off = 2131820652;
    public static final int abc_capital_on = 2131820653;
    public static final int abc_menu_alt_shortcut_label = 2131820654;
    public static final int abc_menu_ctrl_shortcut_label = 2131820655;
    public static final int abc_menu_delete_shortcut_label = 2131820656;
    public static final int abc_menu_enter_shortcut_label = 2131820657;
    public static final int abc_menu_function_shortcut_label = 2131820658;
    public static final int abc_menu_meta_shortcut_label = 2131820659;
    public static final int abc_menu_shift_shortcut_label = 2131820660;
    public static final int abc_menu_space_shortcut_label = 2131820661;
    public static final int abc_menu_sym_shortcut_label = 2131820662;
    public static final int abc_prepend_shortcut_label = 2131820663;
    public static final int abc_search_hint = 2131820664;
    public static final int abc_searchview_description_clear = 2131820665;
    public static final int abc_searchview_description_query = 2131820666;
    public static final int abc_searchview_description_search = 2131820667;
    public static final int abc_searchview_description_submit = 2131820668;
    public static final int abc_searchview_description_voice = 2131820669;
    public static final int abc_shareactionprovider_share_with = 2131820670;
    public static final int abc_shareactionprovider_share_with_application = 2131820671;
    public static final int abc_toolbar_collapse_description = 2131820672;
    /**
     * Gaps return from here: app_name is 2131820679, seven above abc_toolbar_collapse_description,
     * and the btn_ fields that follow are spaced unevenly.
     */
    public static final int app_name = 2131820679;
    public static final int btn_back = 2131820687;
    public static final int btn_capture = 2131820688;
    public static final int btn_flash = 2131820690;
    public static final int btn_switchCamera = 2131820695;
    /**
     * Jumps to 2131821377 after the 2131820695 of btn_switchCamera; only the order is kept here,
     * not the spacing.
     */
    public static final int search_menu_title = 2131821377;
    public static final int status_bar_notification_info_overflow = 2131821404;
}
