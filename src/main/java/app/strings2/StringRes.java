/*
 * Holds named int constants and nothing else: no methods, no state, no logic. Other code refers to
 * a value by its name instead of writing the number out. Each field is static, final and set from
 * a literal, which makes it a compile-time constant. Java therefore copies the number into every
 * class that reads it, so changing a value here only reaches those classes once they are
 * recompiled. The 442 values rise strictly from top to bottom, which means no two constants share
 * a value. The names run in character-code order, and the sequence has gaps between some
 * neighbours.
 */
package app.strings2;

/**
 * Declared final, so it cannot be subclassed. No constructor is written, so Java supplies a public
 * no-argument one, but an instance would hold no fields because every member is static. The
 * constants are plain int, so the compiler does not stop one of them being passed where some other
 * int is expected; only the name tells them apart. Being compile-time constants, they can also
 * serve as case labels in a switch.
 */
public final class StringRes {
    /**
     * The two names here begin with an uppercase letter and head the list. In character-code order
     * every uppercase letter sorts before every lowercase one, so "B" and "P" come ahead of
     * "abc_". The values 2131820544 and 2131820545 are consecutive.
     */
    public static final int BioPageIsInitializedAlertMessage = 2131820544;
    public static final int BioPageIsInitializedAlertTitle = 2131820545;
    /**
     * After 2131820547 the next value is 2131820646, so 98 numbers are skipped. Neighbouring names
     * therefore do not always differ by one.
     */
    public static final int PhoneOnPassportBeforeStartScanMessage = 2131820546;
    public static final int PhoneOnPassportBeforeStartScanTitle = 2131820547;
    /**
     * This abc_ block is an unbroken run from 2131820646 to 2131820672: 27 constants with 27
     * consecutive values, so no number inside it is skipped.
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
     * about_ follows abc_ because "c" sorts before "o" at the third character. The value continues
     * the run with 2131820673, directly after 2131820672.
     */
    public static final int about_build_label = 2131820673;
    public static final int about_title = 2131820674;
    public static final int about_version_label = 2131820675;
    /**
     * apiunvailable_ sorts before appBlocked_ because "i" comes before "p" at the third character.
     * The names are used exactly as spelled.
     */
    public static final int apiunvailable_popup_content = 2131820676;
    public static final int apiunvailable_popup_title = 2131820677;
    /**
     * appBlocked_message (2131820678) comes before app_name (2131820679) even though a
     * case-insensitive sort would swap them. "B" is code 66 and "_" is code 95, so the comparison
     * uses raw character codes.
     */
    public static final int appBlocked_message = 2131820678;
    public static final int app_name = 2131820679;
    public static final int appbar_scrolling_view_behavior = 2131820680;
    public static final int bottom_sheet_behavior = 2131820681;
    public static final int br_in_uk_title = 2131820682;
    public static final int br_not_eligible_clickable_text = 2131820683;
    public static final int br_not_eligible_option = 2131820684;
    public static final int br_not_eligible_text = 2131820685;
    public static final int br_not_eligible_title = 2131820686;
    /**
     * btn_close is 2131820689, while the line above ends at 2131820686, so 687 and 688 are
     * skipped. A further single-number gap (690) follows before btn_getNewPIN.
     */
    public static final int btn_close = 2131820689;
    public static final int btn_getNewPIN = 2131820691;
    public static final int btn_later = 2131820692;
    public static final int btn_ok = 2131820693;
    public static final int btn_settings = 2131820694;
    /**
     * btn_update is 2131820696 and btn_settings is 2131820694, so 695 is skipped.
     */
    public static final int btn_update = 2131820696;
    public static final int button_submit_information = 2131820697;
    public static final int cancel = 2131820698;
    public static final int character_counter_content_description = 2131820699;
    public static final int character_counter_overflowed_content_description = 2131820700;
    public static final int character_counter_pattern = 2131820701;
    public static final int checkappversion_popup_content = 2131820702;
    public static final int checkappversion_popup_title = 2131820703;
    public static final int checkplayservicesversion_popup_content = 2131820704;
    public static final int checkplayservicesversion_popup_title = 2131820705;
    public static final int chip_text = 2131820706;
    public static final int clear_text_end_icon_content_description = 2131820707;
    /**
     * The common_google_play_services_ names form a consecutive run from 2131820708 to 2131820722,
     * which is 15 constants. They sit alphabetically between clear_text_ and common_open_.
     */
    public static final int common_google_play_services_enable_button = 2131820708;
    public static final int common_google_play_services_enable_text = 2131820709;
    public static final int common_google_play_services_enable_title = 2131820710;
    public static final int common_google_play_services_install_button = 2131820711;
    public static final int common_google_play_services_install_text = 2131820712;
    public static final int common_google_play_services_install_title = 2131820713;
    public static final int common_google_play_services_notification_channel_name = 2131820714;
    public static final int common_google_play_services_notification_ticker = 2131820715;
    public static final int common_google_play_services_unknown_issue = 2131820716;
    public static final int common_google_play_services_unsupported_text = 2131820717;
    public static final int common_google_play_services_update_button = 2131820718;
    public static final int common_google_play_services_update_text = 2131820719;
    public static final int common_google_play_services_update_title = 2131820720;
    public static final int common_google_play_services_updating_text = 2131820721;
    public static final int common_google_play_services_wear_update_text = 2131820722;
    public static final int common_open_on_phone = 2131820723;
    public static final int common_signin_button_text = 2131820724;
    public static final int common_signin_button_text_long = 2131820725;
    /**
     * Inside the confirm_name_dob_ group the names are ordered by the part after the prefix:
     * cancel_, dob_, givennames_, name_, namedob_, submit_, surname_. The values rise in that same
     * order.
     */
    public static final int confirm_name_dob_cancel_dob_correction_link = 2131820726;
    public static final int confirm_name_dob_cancel_name_correction_link = 2131820727;
    public static final int confirm_name_dob_dob_label = 2131820728;
    public static final int confirm_name_dob_dob_missing = 2131820729;
    public static final int confirm_name_dob_dob_submit_popup = 2131820730;
    public static final int confirm_name_dob_dob_title = 2131820731;
    public static final int confirm_name_dob_dob_wrong_link = 2131820732;
    public static final int confirm_name_dob_givennames_label = 2131820733;
    public static final int confirm_name_dob_name_entry_instruction = 2131820734;
    public static final int confirm_name_dob_name_givennames_invalid = 2131820735;
    public static final int confirm_name_dob_name_givennames_missing = 2131820736;
    public static final int confirm_name_dob_name_surname_invalid = 2131820737;
    public static final int confirm_name_dob_name_surname_missing = 2131820738;
    public static final int confirm_name_dob_name_title = 2131820739;
    public static final int confirm_name_dob_name_wrong_link = 2131820740;
    /**
     * namedob_title (2131820741) comes after name_wrong_link (2131820740). The names first differ
     * at "_" (code 95) versus "d" (code 100), so the underscore version sorts first.
     */
    public static final int confirm_name_dob_namedob_title = 2131820741;
    public static final int confirm_name_dob_submit_popup = 2131820742;
    public static final int confirm_name_dob_submit_popup_cancel = 2131820743;
    public static final int confirm_name_dob_submit_popup_continue = 2131820744;
    public static final int confirm_name_dob_surname_label = 2131820745;
    /**
     * confirm_name_submit_popup (2131820746) follows every confirm_name_dob_ constant because "d"
     * sorts before "s" at the point where the two names differ.
     */
    public static final int confirm_name_submit_popup = 2131820746;
    /**
     * A name that is the start of a longer one sorts first: connectionError is 2131820747 and
     * connectionError_title is 2131820748. The same base-then-_title pattern recurs throughout the
     * list.
     */
    public static final int connectionError = 2131820747;
    public static final int connectionError_title = 2131820748;
    public static final int contact_confirm_email_address_placeholder = 2131820749;
    public static final int contact_email_address_body = 2131820750;
    public static final int contact_email_address_placeholder = 2131820751;
    public static final int contact_email_address_title = 2131820752;
    public static final int contact_phone_number_body = 2131820753;
    public static final int contact_phone_number_placeholder = 2131820754;
    public static final int contact_phone_number_send_code_button_text = 2131820755;
    public static final int contact_phone_number_title = 2131820756;
    public static final int contactus_content1_part1 = 2131820757;
    public static final int contactus_content1_part2 = 2131820758;
    public static final int contactus_content2 = 2131820759;
    public static final int contactus_title = 2131820760;
    public static final int continue_button_text = 2131820761;
    /**
     * dash is 2131820762 and the next constant is 2131820764, so 763 is skipped.
     */
    public static final int dash = 2131820762;
    public static final int deviceIntegrityFail_popup_content = 2131820764;
    public static final int deviceIntegrityFail_popup_title = 2131820765;
    public static final int deviceIntegrityUnavailable_popup_content = 2131820766;
    public static final int deviceIntegrityUnavailable_popup_title = 2131820767;
    public static final int dialog_network_not_found_message = 2131820768;
    public static final int dialog_nfc_not_enabled_message = 2131820769;
    public static final int dialog_nfc_not_enabled_title = 2131820770;
    public static final int dialog_nfc_not_found_message = 2131820771;
    public static final int dialog_nfc_not_found_title = 2131820772;
    public static final int document_selector_brc = 2131820773;
    public static final int document_selector_brc_content_text = 2131820774;
    public static final int document_selector_brc_option = 2131820775;
    public static final int document_selector_brc_option2 = 2131820776;
    public static final int document_selector_brc_title = 2131820777;
    public static final int document_selector_brc_what_is_brc = 2131820778;
    public static final int document_selector_brc_what_is_brp = 2131820779;
    public static final int document_selector_brp_content_text = 2131820780;
    public static final int document_selector_content1_text = 2131820781;
    public static final int document_selector_subtitle1 = 2131820782;
    public static final int eea_chip_biometric_chip_symbol_description = 2131820783;
    public static final int eea_chip_instruction_body = 2131820784;
    public static final int eea_chip_instruction_title = 2131820785;
    public static final int eea_document_selector_id_card = 2131820786;
    public static final int eea_document_selector_passport = 2131820787;
    public static final int eea_document_selector_title = 2131820788;
    public static final int eea_mrz_mandatory_body = 2131820789;
    public static final int eea_mrz_mandatory_title = 2131820790;
    public static final int eea_no_mrz_body1 = 2131820791;
    public static final int eea_no_mrz_body2 = 2131820792;
    public static final int eea_no_mrz_title = 2131820793;
    public static final int eea_post_your_card_body = 2131820794;
    public static final int eea_post_your_card_title = 2131820795;
    public static final int eea_post_your_card_use_this_card_button = 2131820796;
    public static final int eea_use_different_document_button_title = 2131820797;
    /**
     * The values jump from 2131820797 to 2131820900 here, skipping 102 numbers (798 to 899).
     */
    public static final int error_accessing_info_error_content = 2131820900;
    public static final int error_accessing_info_error_title = 2131820901;
    public static final int error_icon_content_description = 2131820902;
    public static final int exitapp_content_warning = 2131820903;
    public static final int exitapp_onconfirmation_content_warning = 2131820904;
    public static final int exitapp_onconfirmation_title_warning = 2131820905;
    public static final int exitapp_title_warning = 2131820906;
    public static final int exposed_dropdown_menu_content_description = 2131820907;
    public static final int externalServiceError = 2131820908;
    public static final int externalServiceError_title = 2131820909;
    public static final int fab_transformation_scrim_behavior = 2131820910;
    public static final int fab_transformation_sheet_behavior = 2131820911;
    /**
     * This name contains a double underscore and is used exactly as it stands.
     */
    public static final int fastscroll__app_name = 2131820912;
    public static final int finish_banner = 2131820913;
    public static final int finish_content_line1 = 2131820914;
    public static final int finish_content_line2 = 2131820915;
    public static final int finish_content_line3 = 2131820916;
    public static final int finish_content_line4 = 2131820917;
    public static final int finish_title = 2131820918;
    /**
     * The values jump from 2131820918 to 2131820925, skipping six numbers (919 to 924).
     */
    public static final int help_guidance_content = 2131820925;
    public static final int help_guidance_title = 2131820926;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820927;
    public static final int homeAction_desc = 2131820928;
    public static final int icon_content_description = 2131820929;
    public static final int id_card_mrz_placeholder = 2131820930;
    /**
     * In the idcard_mrz_ names a content_warning constant comes just before the matching
     * title_warning one, since "c" sorts before "t". The cancelled, flipcard, genericerror and
     * mrznotfound pairs all follow this pattern.
     */
    public static final int idcard_mrz_cancelled_content_warning = 2131820931;
    public static final int idcard_mrz_cancelled_title_warning = 2131820932;
    public static final int idcard_mrz_content1 = 2131820933;
    public static final int idcard_mrz_content2 = 2131820934;
    public static final int idcard_mrz_doctype_mismatch_content_warning = 2131820935;
    public static final int idcard_mrz_flipcard_content_warning = 2131820936;
    public static final int idcard_mrz_flipcard_title_warning = 2131820937;
    public static final int idcard_mrz_genericerror_content_warning = 2131820938;
    public static final int idcard_mrz_genericerror_title_warning = 2131820939;
    public static final int idcard_mrz_mrznotfound_content_warning = 2131820940;
    public static final int idcard_mrz_mrznotfound_title_warning = 2131820941;
    public static final int idcard_mrz_successPopup = 2131820942;
    public static final int idcard_mrz_successPopup_title = 2131820943;
    public static final int idcard_mrz_timeout = 2131820944;
    public static final int idcard_mrz_timeout_title = 2131820945;
    public static final int idcard_mrz_title = 2131820946;
    public static final int idcard_mrzonly_success_content = 2131820947;
    public static final int idcard_mrzonly_success_title = 2131820948;
    /**
     * idcard_nonmrz_ comes after idcard_mrzonly_ because "m" sorts before "n" at the seventh
     * character.
     */
    public static final int idcard_nonmrz_content_line1 = 2131820949;
    public static final int idcard_nonmrz_successPopup = 2131820950;
    public static final int idcard_nonmrz_successPopup_title = 2131820951;
    public static final int idcard_nonmrz_title = 2131820952;
    public static final int idcard_verify_mrz_content = 2131820953;
    public static final int idcard_verify_mrz_title = 2131820954;
    public static final int intro_back_button_desc = 2131820955;
    public static final int intro_forward_button_desc = 2131820956;
    public static final int intro_gotit_button = 2131820957;
    public static final int intro_skip_button = 2131820958;
    public static final int intro_slide1_content = 2131820959;
    public static final int intro_slide1_title = 2131820960;
    public static final int intro_slide2_content = 2131820961;
    public static final int intro_slide2_title = 2131820962;
    public static final int intro_slide3_content = 2131820963;
    public static final int intro_slide3_title = 2131820964;
    public static final int intro_slide4_content = 2131820965;
    public static final int intro_slide4_title = 2131820966;
    public static final int intro_slide5_content = 2131820967;
    public static final int intro_slide5_title = 2131820968;
    /**
     * The values jump from 2131820968 to 2131821014, skipping 45 numbers (969 to 1013).
     */
    public static final int liveness_alert_content = 2131821014;
    public static final int liveness_cancelled_content_warning = 2131821015;
    public static final int liveness_content = 2131821016;
    public static final int liveness_error_title = 2131821017;
    public static final int liveness_maxattempt = 2131821018;
    public static final int liveness_maxattempt_title = 2131821019;
    public static final int liveness_opencamera_button = 2131821020;
    public static final int liveness_optional_subtitle = 2131821021;
    public static final int liveness_retry_button = 2131821022;
    public static final int liveness_retry_content = 2131821023;
    public static final int liveness_retry_skip_button = 2131821024;
    public static final int liveness_retry_subtitle = 2131821025;
    public static final int liveness_skip_button = 2131821026;
    public static final int liveness_skip_warning_cancel = 2131821027;
    public static final int liveness_skip_warning_continue = 2131821028;
    public static final int liveness_skip_warning_title = 2131821029;
    public static final int liveness_successpopup_title = 2131821030;
    public static final int liveness_title = 2131821031;
    public static final int liveness_warning = 2131821032;
    public static final int machine_readable_area = 2131821033;
    public static final int menu_about = 2131821034;
    public static final int menu_desc = 2131821035;
    public static final int menu_help = 2131821036;
    public static final int menu_pp = 2131821037;
    public static final int menu_tos = 2131821038;
    /**
     * The mrz_ group runs from 2131821039 to 2131821072. Names that differ only in case or in a
     * trailing suffix are separate constants with separate values.
     */
    public static final int mrz_almostExpired = 2131821039;
    public static final int mrz_almostExpired_title = 2131821040;
    public static final int mrz_already_applied = 2131821041;
    public static final int mrz_already_applied_title = 2131821042;
    public static final int mrz_doctype_mismatch_title_warning = 2131821043;
    public static final int mrz_eligibility = 2131821044;
    public static final int mrz_eligibility_title = 2131821045;
    public static final int mrz_error = 2131821046;
    public static final int mrz_expiredDocument = 2131821047;
    public static final int mrz_expiredDocument_title = 2131821048;
    /**
     * mrz_invalid (2131821049) is followed by mrz_invalidDocumentType (2131821050), and
     * mrz_invalid_dob only comes later at 2131821056. This is because "D" (code 68) sorts before
     * "_" (code 95).
     */
    public static final int mrz_invalid = 2131821049;
    public static final int mrz_invalidDocumentType = 2131821050;
    public static final int mrz_invalidDocumentType_EU_content = 2131821051;
    public static final int mrz_invalidDocumentType_EU_title = 2131821052;
    public static final int mrz_invalidDocumentType_NON_EU_content = 2131821053;
    public static final int mrz_invalidDocumentType_NON_EU_title = 2131821054;
    public static final int mrz_invalidDocumentType_title = 2131821055;
    public static final int mrz_invalid_dob = 2131821056;
    public static final int mrz_invalid_dob_title = 2131821057;
    public static final int mrz_invalid_expiry = 2131821058;
    public static final int mrz_invalid_expiry_title = 2131821059;
    public static final int mrz_invalid_nationality = 2131821060;
    public static final int mrz_invalid_nationality_title = 2131821061;
    public static final int mrz_invalid_title = 2131821062;
    public static final int mrz_lastAttemptWarning = 2131821063;
    public static final int mrz_lastAttemptWarning_title = 2131821064;
    /**
     * This name has a double underscore before "content" and is used as spelled. It sorts before
     * mrz_recoverable_error_title because "_" (95) precedes "t" (116).
     */
    public static final int mrz_recoverable_error__content = 2131821065;
    public static final int mrz_recoverable_error_title = 2131821066;
    /**
     * Four related names show the ordering rules together: mrz_tooManyAttempts 2131821067,
     * mrz_tooManyAttemptsWarning 068, mrz_tooManyAttemptsWarning_title 069,
     * mrz_tooManyAttempts_title 070. "W" comes before "_", and a shorter prefix comes before its
     * extensions.
     */
    public static final int mrz_tooManyAttempts = 2131821067;
    public static final int mrz_tooManyAttemptsWarning = 2131821068;
    public static final int mrz_tooManyAttemptsWarning_title = 2131821069;
    public static final int mrz_tooManyAttempts_title = 2131821070;
    public static final int mrz_wrongDocumentType_BRC = 2131821071;
    public static final int mrz_wrongDocumentType_BRP = 2131821072;
    public static final int mrzcapture_title = 2131821073;
    /**
     * The mtrl_ names form a consecutive run from 2131821074 to 2131821107, which is 34 constants
     * with no skipped number.
     */
    public static final int mtrl_badge_numberless_content_description = 2131821074;
    public static final int mtrl_chip_close_icon_content_description = 2131821075;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131821076;
    public static final int mtrl_picker_a11y_next_month = 2131821077;
    public static final int mtrl_picker_a11y_prev_month = 2131821078;
    public static final int mtrl_picker_announce_current_selection = 2131821079;
    public static final int mtrl_picker_cancel = 2131821080;
    public static final int mtrl_picker_confirm = 2131821081;
    public static final int mtrl_picker_date_header_selected = 2131821082;
    public static final int mtrl_picker_date_header_title = 2131821083;
    public static final int mtrl_picker_date_header_unselected = 2131821084;
    public static final int mtrl_picker_day_of_week_column_header = 2131821085;
    public static final int mtrl_picker_invalid_format = 2131821086;
    public static final int mtrl_picker_invalid_format_example = 2131821087;
    public static final int mtrl_picker_invalid_format_use = 2131821088;
    public static final int mtrl_picker_invalid_range = 2131821089;
    public static final int mtrl_picker_navigate_to_year_description = 2131821090;
    public static final int mtrl_picker_out_of_range = 2131821091;
    public static final int mtrl_picker_range_header_only_end_selected = 2131821092;
    public static final int mtrl_picker_range_header_only_start_selected = 2131821093;
    public static final int mtrl_picker_range_header_selected = 2131821094;
    public static final int mtrl_picker_range_header_title = 2131821095;
    public static final int mtrl_picker_range_header_unselected = 2131821096;
    public static final int mtrl_picker_save = 2131821097;
    public static final int mtrl_picker_text_input_date_hint = 2131821098;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821099;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821100;
    public static final int mtrl_picker_text_input_day_abbr = 2131821101;
    public static final int mtrl_picker_text_input_month_abbr = 2131821102;
    public static final int mtrl_picker_text_input_year_abbr = 2131821103;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821104;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821105;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821106;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821107;
    /**
     * nfc_Re_scan comes first among the nfc_ names because "R" (82) sorts before "a" (97).
     */
    public static final int nfc_Re_scan = 2131821108;
    public static final int nfc_aa_error_title = 2131821109;
    public static final int nfc_content_text = 2131821110;
    public static final int nfc_error_AccessFailed = 2131821111;
    public static final int nfc_error_ReadInterrupted = 2131821112;
    public static final int nfc_error_Rescanhtml = 2131821113;
    public static final int nfc_error_TryAgainhtml = 2131821114;
    public static final int nfc_error_interrupted_TryAgainhtml = 2131821115;
    public static final int nfc_error_read_interrupted_card = 2131821116;
    public static final int nfc_error_skip = 2131821117;
    public static final int nfc_error_string_to_link = 2131821118;
    public static final int nfc_instruction_idcard_content1 = 2131821119;
    public static final int nfc_instruction_move_phone = 2131821120;
    public static final int nfc_instruction_passport_content1 = 2131821121;
    public static final int nfc_instruction_passport_content2 = 2131821122;
    public static final int nfc_reading_progress_text = 2131821123;
    public static final int nfc_readinterrupted_title = 2131821124;
    public static final int nfc_rescan_title = 2131821125;
    public static final int nfc_scan_success_title = 2131821126;
    public static final int nfc_skip_warning_content = 2131821127;
    public static final int nfc_skip_warning_title = 2131821128;
    public static final int nfc_timeout_title = 2131821129;
    public static final int nfc_title_card = 2131821130;
    public static final int nfc_title_keep_still = 2131821131;
    public static final int nfc_title_passport = 2131821132;
    public static final int nfc_title_place_phone_on_idcard = 2131821133;
    public static final int nfc_title_place_phone_on_passport = 2131821134;
    public static final int no = 2131821135;
    public static final int no_button = 2131821136;
    public static final int no_result_found = 2131821137;
    /**
     * After no_result_found at 2131821137 the values jump to 2131821336, skipping 198 numbers
     * (1138 to 1335).
     */
    public static final int number_1 = 2131821336;
    public static final int number_2 = 2131821337;
    public static final int number_3 = 2131821338;
    /**
     * ok (2131821339) immediately follows number_3 (2131821338); "n" sorts before "o".
     */
    public static final int ok = 2131821339;
    public static final int passport_mrz_cancelled_content_warning = 2131821340;
    public static final int passport_mrz_cancelled_title_warning = 2131821341;
    public static final int passport_mrz_content1 = 2131821342;
    public static final int passport_mrz_content2 = 2131821343;
    public static final int passport_mrz_doctype_mismatch_content_warning = 2131821344;
    public static final int passport_mrz_genericerror_content_warning = 2131821345;
    public static final int passport_mrz_genericerror_title_warning = 2131821346;
    public static final int passport_mrz_mrznotfound_content_warning = 2131821347;
    public static final int passport_mrz_mrznotfound_title_warning = 2131821348;
    public static final int passport_mrz_placeholder = 2131821349;
    public static final int passport_mrz_timeout = 2131821350;
    public static final int passport_mrz_timeout_title = 2131821351;
    public static final int passport_mrz_title = 2131821352;
    /**
     * password_toggle_ follows the passport_mrz_ group because "p" sorts before "w" at the fifth
     * character.
     */
    public static final int password_toggle_content_description = 2131821353;
    public static final int path_password_eye = 2131821354;
    public static final int path_password_eye_mask_strike_through = 2131821355;
    public static final int path_password_eye_mask_visible = 2131821356;
    public static final int path_password_strike_through = 2131821357;
    public static final int pin_alert_get_another_code_button_text = 2131821358;
    public static final int pin_alert_newUAN_body = 2131821359;
    public static final int pin_alert_title = 2131821360;
    public static final int pin_alert_wait_button_text = 2131821361;
    public static final int pin_empty_phone = 2131821362;
    public static final int pin_incomplete_error_text = 2131821363;
    public static final int pin_label = 2131821364;
    public static final int pin_link_content = 2131821365;
    public static final int pin_link_content_newUAN = 2131821366;
    public static final int pin_newPinSent = 2131821367;
    public static final int pin_newPinSent_title = 2131821368;
    public static final int pin_title = 2131821369;
    public static final int pin_wrong = 2131821370;
    public static final int pin_wrong_title = 2131821371;
    public static final int poorNetwork_popup = 2131821372;
    public static final int poorNetwork_popup_title = 2131821373;
    /**
     * scan_now is 2131821375 while poorNetwork_popup_title is 2131821373, so 1374 is skipped.
     */
    public static final int scan_now = 2131821375;
    public static final int search_hint = 2131821376;
    public static final int search_menu_title = 2131821377;
    public static final int select_country = 2131821378;
    public static final int selfie_cancelled_content_warning = 2131821379;
    public static final int selfie_instruction_line1 = 2131821380;
    public static final int selfie_instruction_line2 = 2131821381;
    public static final int selfie_opercamera_button = 2131821382;
    public static final int selfie_retry_alert_text_part1 = 2131821383;
    public static final int selfie_retry_alert_text_part2 = 2131821384;
    public static final int selfie_retry_expandable_title = 2131821385;
    public static final int selfie_retry_retake_button = 2131821386;
    public static final int selfie_retry_title = 2131821387;
    public static final int selfie_retry_usethisphoto_link = 2131821388;
    public static final int selfie_review_content = 2131821389;
    public static final int selfie_review_photo_desc = 2131821390;
    public static final int selfie_review_retake = 2131821391;
    public static final int selfie_review_title = 2131821392;
    public static final int selfie_title = 2131821393;
    public static final int serverError_message = 2131821394;
    public static final int serverError_title = 2131821395;
    public static final int sessionExpired_message = 2131821396;
    public static final int sessionExpired_title = 2131821397;
    public static final int sessionTimeoutWarning_message = 2131821398;
    public static final int sessionTimeoutWarning_title = 2131821399;
    public static final int skip_button_text = 2131821400;
    public static final int smsMaxAttemptsReached_content = 2131821401;
    public static final int smsMaxAttemptsReached_title = 2131821402;
    public static final int start_read = 2131821403;
    public static final int status_bar_notification_info_overflow = 2131821404;
    /**
     * The largest gap in the list is here: from 2131821404 to 2131821962, 557 numbers (1405 to
     * 1961) are skipped.
     */
    public static final int summary_confirm_info_title = 2131821962;
    public static final int summary_content = 2131821963;
    public static final int summary_country_label = 2131821964;
    public static final int summary_dob_label = 2131821965;
    public static final int summary_doe_label = 2131821966;
    public static final int summary_givennames_label = 2131821967;
    public static final int summary_nationality_label = 2131821968;
    public static final int summary_passportno_label = 2131821969;
    public static final int summary_sex_label = 2131821970;
    public static final int summary_surname_label = 2131821971;
    public static final int summary_title = 2131821972;
    /**
     * The summary_userinput_ names pair each field with _missing and _validation variants. They
     * are ordered givennames, label, surname, and the values rise in the same order.
     */
    public static final int summary_userinput_givennames = 2131821973;
    public static final int summary_userinput_givennames_missing = 2131821974;
    public static final int summary_userinput_givennames_validation = 2131821975;
    public static final int summary_userinput_label = 2131821976;
    public static final int summary_userinput_surname = 2131821977;
    public static final int summary_userinput_surname_missing = 2131821978;
    public static final int summary_userinput_surname_validation = 2131821979;
    /**
     * technicalProblem_messge pairs with technicalProblem_title on the next line. Both names are
     * used exactly as spelled.
     */
    public static final int technicalProblem_messge = 2131821980;
    public static final int technicalProblem_title = 2131821981;
    public static final int throttling_content = 2131821982;
    public static final int throttling_title = 2131821983;
    public static final int try_again = 2131821984;
    public static final int use_this_photo_button_text = 2131821985;
    /**
     * verify_confirm_ sorts before verify_user_ because "c" precedes "u". The verify_user_ names
     * then rise from 2131821988 to 2131821995.
     */
    public static final int verify_confirm_email_hint = 2131821986;
    public static final int verify_confirm_email_validation = 2131821987;
    public static final int verify_user_cc_label = 2131821988;
    public static final int verify_user_content = 2131821989;
    public static final int verify_user_content_noemail = 2131821990;
    public static final int verify_user_email_hint = 2131821991;
    public static final int verify_user_email_validation = 2131821992;
    public static final int verify_user_phone_hint = 2131821993;
    public static final int verify_user_phone_validation = 2131821994;
    public static final int verify_user_title = 2131821995;
    /**
     * yes and yes_button hold the two largest values, 2131821996 and 2131821997. yes comes first
     * because it is a prefix of yes_button.
     */
    public static final int yes = 2131821996;
    public static final int yes_button = 2131821997;
}
