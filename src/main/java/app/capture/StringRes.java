/*
 * Re-exposes string resource ids from the same-package R class as int constants, so code can call
 * getString(StringRes.name) in place of getString(R.string.name). Each field holds only the id;
 * the text itself is looked up through Resources at call time. As a result, the device locale
 * decides which translation a caller receives, while these constants stay the same across locales.
 * Each line reads its R.string field directly, so deleting a string from the resource files breaks
 * compilation here first.
 */
package app.capture;

/**
 * Holds constants only. Nothing here reads or caches text, so there is no shared state and no
 * required call order, and holding a StringRes value keeps no Resources or Context alive.
 */
public final class StringRes {

    /**
     * The abc_ entries are strings the AppCompat library defines for its action bar, menu shortcut
     * labels, search view and share provider. They appear alongside the jallelor__ strings because
     * library strings are merged into the same R.string class at build time.
     */
    public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = R.string.abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    public static final int abc_capital_off = R.string.abc_capital_off;
    public static final int abc_capital_on = R.string.abc_capital_on;
    public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
    public static final int abc_search_hint = R.string.abc_search_hint;
    public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
    /**
     * The jallelor__ strings all share one prefix, which keeps their names apart from library
     * strings merged into R.string. If two modules defined the same string name, the merge would
     * keep only one text under that name.
     */
    public static final int jallelor__agree = R.string.jallelor__agree;
    public static final int jallelor__app_name = R.string.jallelor__app_name;
    /**
     * Message ids such as jallelor__camera_permission_denied are plain ints like the rest. They
     * can therefore be passed wherever an int string id is accepted, for example Toast.makeText or
     * AlertDialog.Builder.setMessage, without resolving the text first.
     */
    public static final int jallelor__camera_permission_denied = R.string.jallelor__camera_permission_denied;
    public static final int jallelor__cannot_stream_video = R.string.jallelor__cannot_stream_video;
    public static final int jallelor__connected = R.string.jallelor__connected;
    public static final int jallelor__device_not_supported = R.string.jallelor__device_not_supported;
    public static final int jallelor__dialog_instructions_message = R.string.jallelor__dialog_instructions_message;
    public static final int jallelor__dialog_instructions_skip = R.string.jallelor__dialog_instructions_skip;
    public static final int jallelor__dialog_instructions_title = R.string.jallelor__dialog_instructions_title;
    public static final int jallelor__dialog_privacy_disagree_message = R.string.jallelor__dialog_privacy_disagree_message;
    public static final int jallelor__dialog_privacy_disagree_title = R.string.jallelor__dialog_privacy_disagree_title;
    public static final int jallelor__disagree = R.string.jallelor__disagree;
    public static final int jallelor__empty_string = R.string.jallelor__empty_string;
    public static final int jallelor__error = R.string.jallelor__error;
    public static final int jallelor__face_camera = R.string.jallelor__face_camera;
    public static final int jallelor__hold_still = R.string.jallelor__hold_still;
    public static final int jallelor__jallelor_success = R.string.jallelor__jallelor_success;
    public static final int jallelor__language_file = R.string.jallelor__language_file;
    public static final int jallelor__lost_internet_link = R.string.jallelor__lost_internet_link;
    public static final int jallelor__network_problem_cant_connect = R.string.jallelor__network_problem_cant_connect;
    public static final int jallelor__ok = R.string.jallelor__ok;
    public static final int jallelor__open_your_eyes = R.string.jallelor__open_your_eyes;
    public static final int jallelor__progress_processing = R.string.jallelor__progress_processing;
    public static final int jallelor__progress_streaming = R.string.jallelor__progress_streaming;
    public static final int jallelor__progress_streaming_slow = R.string.jallelor__progress_streaming_slow;
    /**
     * The jallelor__prompt_ entries, several with a _slow counterpart, sit together only because
     * of their shared name prefix. Any pairing between a prompt and its _slow counterpart lives in
     * the code that picks the id, not here.
     */
    public static final int jallelor__prompt_beginning_in = R.string.jallelor__prompt_beginning_in;
    public static final int jallelor__prompt_connecting = R.string.jallelor__prompt_connecting;
    public static final int jallelor__prompt_connecting_slow = R.string.jallelor__prompt_connecting_slow;
    public static final int jallelor__prompt_hold_still = R.string.jallelor__prompt_hold_still;
    public static final int jallelor__prompt_loading = R.string.jallelor__prompt_loading;
    public static final int jallelor__prompt_loading_slow = R.string.jallelor__prompt_loading_slow;
    public static final int jallelor__prompt_move_closer = R.string.jallelor__prompt_move_closer;
    public static final int jallelor__prompt_tap_to_begin = R.string.jallelor__prompt_tap_to_begin;
    public static final int jallelor__prompt_too_backlit = R.string.jallelor__prompt_too_backlit;
    public static final int jallelor__prompt_too_backlit_short = R.string.jallelor__prompt_too_backlit_short;
    public static final int jallelor__prompt_too_bright = R.string.jallelor__prompt_too_bright;
    public static final int jallelor__scanning = R.string.jallelor__scanning;
    public static final int jallelor__ssl_exception = R.string.jallelor__ssl_exception;
    public static final int jallelor__starting_detector = R.string.jallelor__starting_detector;
    public static final int jallelor__streamer_finished = R.string.jallelor__streamer_finished;
    public static final int jallelor__too_close = R.string.jallelor__too_close;
    public static final int jallelor__too_many_faces = R.string.jallelor__too_many_faces;
    public static final int jallelor__unknown_error = R.string.jallelor__unknown_error;
    public static final int jallelor__unknown_identity = R.string.jallelor__unknown_identity;
    public static final int jallelor__username_already_enrolled = R.string.jallelor__username_already_enrolled;

    /**
     * search_menu_title and status_bar_notification_info_overflow are unprefixed library strings
     * listed after the prefixed block. The grouping has no effect, because each field is read by
     * name from R.string.
     */
    public static final int search_menu_title = R.string.search_menu_title;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

}
