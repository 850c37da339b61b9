/*
 * A flat table of 638 named int constants with no methods and no instance state, running from
 * 2131296256 to 2131297037. Names are in String.compareTo order (character-code order), and each
 * value is larger than the one before it, so the values are unique. Some values in that range
 * belong to no field. All but two fields are compile-time constants, which javac copies straight
 * into any class that reads them. The two selfie_error_message_view fields are blank finals set in
 * the static block at the end, so reading them goes through the field itself and first initialises
 * this class.
 */
package app.strings2;

/**
 * Declared final so no subclass can hide these fields with same-named ones. Every member is
 * static, so an instance of this class carries no state and callers read the fields through the
 * class name.
 */
public final class ViewIds {
    /**
     * Values start here at 2131296256 and rise by exactly one per name through VOIP at 2131296318.
     * This uppercase block of 63 names therefore has no gaps, and any value in it equals
     * 2131296256 plus its position, counting from zero.
     */
    public static final int ALT = 2131296256;
    public static final int ARABIC = 2131296257;
    public static final int BENGALI = 2131296258;
    public static final int BOTTOM_END = 2131296259;
    public static final int BOTTOM_START = 2131296260;
    /**
     * CENTER (2131296261) and center (2131296414) are separate fields with different values,
     * because Java names are case-sensitive. Editing or referencing one never affects the other,
     * and the same holds for LEFT/left, RIGHT/right and TOP_START/top.
     */
    public static final int CENTER = 2131296261;
    public static final int CHINESE_SIMPLIFIED = 2131296262;
    public static final int CHINESE_TRADITIONAL = 2131296263;
    public static final int CTRL = 2131296264;
    public static final int DUTCH = 2131296265;
    public static final int ENGLISH = 2131296266;
    /**
     * A name sorts directly before any longer name that starts with it, so FIXED_LINE gets
     * 2131296267 and FIXED_LINE_OR_MOBILE gets 2131296268, one higher.
     */
    public static final int FIXED_LINE = 2131296267;
    public static final int FIXED_LINE_OR_MOBILE = 2131296268;
    public static final int FRENCH = 2131296269;
    public static final int FUNCTION = 2131296270;
    public static final int GERMAN = 2131296271;
    public static final int GUJARATI = 2131296272;
    public static final int HEBREW = 2131296273;
    public static final int HINDI = 2131296274;
    public static final int INDONESIA = 2131296275;
    public static final int ITALIAN = 2131296276;
    public static final int JAPANESE = 2131296277;
    public static final int KOREAN = 2131296278;
    public static final int LEFT = 2131296279;
    /**
     * The LOCALE, NETWORK and SIM permutations are ordered purely by name, not grouped by length.
     * For example, LOCALE_NETWORK 2131296280 and LOCALE_NETWORK_SIM 2131296281 come before
     * LOCALE_ONLY 2131296282, because 'N' is below 'O'.
     */
    public static final int LOCALE_NETWORK = 2131296280;
    public static final int LOCALE_NETWORK_SIM = 2131296281;
    public static final int LOCALE_ONLY = 2131296282;
    public static final int LOCALE_SIM = 2131296283;
    public static final int LOCALE_SIM_NETWORK = 2131296284;
    public static final int META = 2131296285;
    public static final int MOBILE = 2131296286;
    public static final int NETWORK_LOCALE = 2131296287;
    public static final int NETWORK_LOCALE_SIM = 2131296288;
    public static final int NETWORK_ONLY = 2131296289;
    public static final int NETWORK_SIM = 2131296290;
    public static final int NETWORK_SIM_LOCALE = 2131296291;
    /**
     * This mixed-case name sits among the uppercase ones because ordering compares character
     * codes. 'E' (69) is below 'f' (102), so NETWORK_SIM_LOCALE comes first, and 'N' is below 'P',
     * so PAGER comes after. A case-insensitive order would put it elsewhere and break the rising
     * values.
     */
    public static final int NfcReadingProgressBar = 2131296292;
    public static final int NfcWaitProgressBarSpinner = 2131296293;
    public static final int PAGER = 2131296294;
    public static final int PERSONAL_NUMBER = 2131296295;
    public static final int PORTUGUESE = 2131296296;
    public static final int PREMIUM_RATE = 2131296297;
    public static final int PUNJABI = 2131296298;
    /**
     * RIGHT is 2131296299 while the lowercase right is 2131296839; the two are unrelated entries
     * that differ only in letter case.
     */
    public static final int RIGHT = 2131296299;
    public static final int RUSSIAN = 2131296300;
    public static final int SHARED_COST = 2131296301;
    public static final int SHIFT = 2131296302;
    public static final int SIM_LOCALE = 2131296303;
    public static final int SIM_LOCALE_NETWORK = 2131296304;
    public static final int SIM_NETWORK = 2131296305;
    public static final int SIM_NETWORK_LOCALE = 2131296306;
    public static final int SIM_ONLY = 2131296307;
    public static final int SPANISH = 2131296308;
    public static final int SYM = 2131296309;
    public static final int TOLL_FREE = 2131296310;
    public static final int TOP_END = 2131296311;
    public static final int TOP_START = 2131296312;
    public static final int TURKISH = 2131296313;
    public static final int UAN = 2131296314;
    public static final int UKRAINIAN = 2131296315;
    /**
     * UNKNOWN holds 2131296316, an ordinary positive value like its neighbours. Nothing in this
     * class reserves zero or a negative number for an unknown case.
     */
    public static final int UNKNOWN = 2131296316;
    public static final int VOICEMAIL = 2131296317;
    public static final int VOIP = 2131296318;
    /**
     * The lowercase block begins at 2131296319, exactly one above VOIP. Every uppercase letter
     * code (65 to 90) is below every lowercase one (97 to 122), so all uppercase-initial names
     * come first.
     */
    public static final int about_appName = 2131296319;
    public static final int about_build = 2131296320;
    public static final int about_title = 2131296321;
    public static final int about_version = 2131296322;
    public static final int accessibility_action_clickable_span = 2131296323;
    /**
     * The 32 custom action names cover 2131296324 to 2131296355 in string order, not numeric
     * order. _1 is 2131296325 and _10 is 2131296326, while _2 comes only after _19, at 2131296336.
     * A suffix's value cannot be found by adding it to _0's value; for _2 that sum would give
     * 2131296326, which belongs to _10.
     */
    public static final int accessibility_custom_action_0 = 2131296324;
    public static final int accessibility_custom_action_1 = 2131296325;
    public static final int accessibility_custom_action_10 = 2131296326;
    public static final int accessibility_custom_action_11 = 2131296327;
    public static final int accessibility_custom_action_12 = 2131296328;
    public static final int accessibility_custom_action_13 = 2131296329;
    public static final int accessibility_custom_action_14 = 2131296330;
    public static final int accessibility_custom_action_15 = 2131296331;
    public static final int accessibility_custom_action_16 = 2131296332;
    public static final int accessibility_custom_action_17 = 2131296333;
    public static final int accessibility_custom_action_18 = 2131296334;
    public static final int accessibility_custom_action_19 = 2131296335;
    public static final int accessibility_custom_action_2 = 2131296336;
    public static final int accessibility_custom_action_20 = 2131296337;
    public static final int accessibility_custom_action_21 = 2131296338;
    public static final int accessibility_custom_action_22 = 2131296339;
    public static final int accessibility_custom_action_23 = 2131296340;
    public static final int accessibility_custom_action_24 = 2131296341;
    public static final int accessibility_custom_action_25 = 2131296342;
    public static final int accessibility_custom_action_26 = 2131296343;
    public static final int accessibility_custom_action_27 = 2131296344;
    public static final int accessibility_custom_action_28 = 2131296345;
    public static final int accessibility_custom_action_29 = 2131296346;
    public static final int accessibility_custom_action_3 = 2131296347;
    public static final int accessibility_custom_action_30 = 2131296348;
    public static final int accessibility_custom_action_31 = 2131296349;
    public static final int accessibility_custom_action_4 = 2131296350;
    public static final int accessibility_custom_action_5 = 2131296351;
    public static final int accessibility_custom_action_6 = 2131296352;
    public static final int accessibility_custom_action_7 = 2131296353;
    public static final int accessibility_custom_action_8 = 2131296354;
    public static final int accessibility_custom_action_9 = 2131296355;
    /**
     * action0 sorts ahead of action_bar because the digit '0' (48) is below the underscore (95).
     */
    public static final int action0 = 2131296356;
    public static final int action_bar = 2131296357;
    public static final int action_bar_activity_content = 2131296358;
    public static final int action_bar_container = 2131296359;
    public static final int action_bar_root = 2131296360;
    public static final int action_bar_spinner = 2131296361;
    public static final int action_bar_subtitle = 2131296362;
    public static final int action_bar_title = 2131296363;
    public static final int action_container = 2131296364;
    public static final int action_context_bar = 2131296365;
    public static final int action_divider = 2131296366;
    public static final int action_image = 2131296367;
    public static final int action_menu_divider = 2131296368;
    public static final int action_menu_presenter = 2131296369;
    public static final int action_mode_bar = 2131296370;
    public static final int action_mode_bar_stub = 2131296371;
    public static final int action_mode_close_button = 2131296372;
    public static final int action_text = 2131296373;
    /**
     * actions comes after every action_ name because '_' (95) is below 's' (115). It takes
     * 2131296374, one above action_text.
     */
    public static final int actions = 2131296374;
    public static final int activity_chooser_view_content = 2131296375;
    public static final int add = 2131296376;
    public static final int adjust_height = 2131296377;
    public static final int adjust_width = 2131296378;
    public static final int alertTitle = 2131296379;
    /**
     * always is 2131296381, two above alertTitle's 2131296379, and no field here holds 2131296380.
     * From this point gaps appear, so a name's value can no longer be computed from its position
     * in the list.
     */
    public static final int always = 2131296381;
    public static final int async = 2131296385;
    public static final int auto = 2131296386;
    public static final int beginning = 2131296390;
    public static final int blocking = 2131296394;
    public static final int bottom = 2131296395;
    public static final int bottom_guideline = 2131296396;
    /**
     * The br_not_eligible names run without gaps from 2131296397 to 2131296403, in the same sorted
     * order as the rest.
     */
    public static final int br_not_eligible_body1 = 2131296397;
    public static final int br_not_eligible_body2 = 2131296398;
    public static final int br_not_eligible_scrollView = 2131296399;
    public static final int br_not_eligible_spacer1 = 2131296400;
    public static final int br_not_eligible_spacer2 = 2131296401;
    public static final int br_not_eligible_title = 2131296402;
    public static final int br_not_eligible_use_different_document_button = 2131296403;
    public static final int btnStartRead = 2131296404;
    public static final int buttonPanel = 2131296405;
    /**
     * cancel_action is 2131296411, six above buttonPanel's 2131296405. The five values from
     * 2131296406 to 2131296410 have no field in this class.
     */
    public static final int cancel_action = 2131296411;
    public static final int cancel_button = 2131296412;
    /**
     * This lowercase center (2131296414) is distinct from the uppercase CENTER (2131296261) near
     * the top.
     */
    public static final int center = 2131296414;
    public static final int checkbox = 2131296419;
    public static final int checked = 2131296420;
    public static final int chip = 2131296421;
    public static final int chip_group = 2131296422;
    public static final int chronometer = 2131296423;
    public static final int clear_text = 2131296424;
    public static final int collapseActionView = 2131296427;
    public static final int confirm_button = 2131296428;
    /**
     * The confirm_name_dob names form one unbroken run of 24 values, from 2131296429 to
     * 2131296452. Within the run, cancel_dob sorts before cancel_name and continue_button because
     * 'd' is below 'n' and 'a' is below 'o'.
     */
    public static final int confirm_name_dob_cancel_dob_correction_link = 2131296429;
    public static final int confirm_name_dob_cancel_name_correction_link = 2131296430;
    public static final int confirm_name_dob_continue_button = 2131296431;
    public static final int confirm_name_dob_dob_container = 2131296432;
    public static final int confirm_name_dob_dob_label = 2131296433;
    public static final int confirm_name_dob_dob_table = 2131296434;
    public static final int confirm_name_dob_dob_value = 2131296435;
    public static final int confirm_name_dob_dob_wrong_link = 2131296436;
    public static final int confirm_name_dob_givennames_input = 2131296437;
    public static final int confirm_name_dob_givennames_label = 2131296438;
    public static final int confirm_name_dob_givennames_layout = 2131296439;
    public static final int confirm_name_dob_givennames_value = 2131296440;
    public static final int confirm_name_dob_name_container = 2131296441;
    public static final int confirm_name_dob_name_entry_container = 2131296442;
    public static final int confirm_name_dob_name_entry_instruction = 2131296443;
    public static final int confirm_name_dob_name_info_container = 2131296444;
    public static final int confirm_name_dob_name_label_container = 2131296445;
    public static final int confirm_name_dob_name_wrong_link = 2131296446;
    public static final int confirm_name_dob_progress = 2131296447;
    public static final int confirm_name_dob_surname_input = 2131296448;
    public static final int confirm_name_dob_surname_label = 2131296449;
    public static final int confirm_name_dob_surname_layout = 2131296450;
    public static final int confirm_name_dob_surname_value = 2131296451;
    public static final int confirm_name_dob_title = 2131296452;
    /**
     * Every contact_ name (2131296453 to 2131296468) comes before contactus_content1 (2131296469)
     * because '_' (95) is below 'u' (117).
     */
    public static final int contact_confirm_email_address_edit_text = 2131296453;
    public static final int contact_confirm_email_address_layout = 2131296454;
    public static final int contact_email_address_body = 2131296455;
    public static final int contact_email_address_continue_button = 2131296456;
    public static final int contact_email_address_edit_text = 2131296457;
    public static final int contact_email_address_layout = 2131296458;
    public static final int contact_email_address_progress = 2131296459;
    public static final int contact_email_address_title = 2131296460;
    public static final int contact_phone_number_body = 2131296461;
    public static final int contact_phone_number_country_code_picker = 2131296462;
    public static final int contact_phone_number_country_code_picker_label = 2131296463;
    public static final int contact_phone_number_edit_text = 2131296464;
    public static final int contact_phone_number_layout = 2131296465;
    public static final int contact_phone_number_progress = 2131296466;
    public static final int contact_phone_number_send_code_button = 2131296467;
    public static final int contact_phone_number_title = 2131296468;
    public static final int contactus_content1 = 2131296469;
    public static final int container = 2131296470;
    public static final int content = 2131296471;
    public static final int contentPanel = 2131296472;
    /**
     * contentTextView (2131296473) comes before contentTitleTextView (2131296474) because the
     * sixth character after "content" differs: 'e' is below 'i'.
     */
    public static final int contentTextView = 2131296473;
    public static final int contentTitleTextView = 2131296474;
    public static final int coordinator = 2131296475;
    public static final int countryCodeHolder = 2131296476;
    /**
     * custom jumps to 2131296484 from countryCodeHolder's 2131296476, so the seven values
     * 2131296477 to 2131296483 are not named here.
     */
    public static final int custom = 2131296484;
    public static final int customPanel = 2131296485;
    public static final int cut = 2131296486;
    public static final int dark = 2131296487;
    public static final int dataBinding = 2131296488;
    public static final int date_picker_actions = 2131296489;
    public static final int decor_content_parent = 2131296490;
    public static final int default_activity_button = 2131296491;
    public static final int design_bottom_sheet = 2131296492;
    public static final int design_menu_item_action_area = 2131296493;
    public static final int design_menu_item_action_area_stub = 2131296494;
    public static final int design_menu_item_text = 2131296495;
    public static final int design_navigation_view = 2131296496;
    public static final int dialog_button = 2131296497;
    /**
     * disableHome is 2131296500, three above dialog_button's 2131296497, leaving 2131296498 and
     * 2131296499 without a field.
     */
    public static final int disableHome = 2131296500;
    /**
     * docSelect_pick sorts before every document_ name because 'S' (83) is below 'u' (117).
     * Uppercase letters inside a name affect the order just as they do at its start.
     */
    public static final int docSelect_pick = 2131296501;
    public static final int docSelect_pick_br = 2131296502;
    public static final int document_selector_br_collapsible_section1 = 2131296503;
    public static final int document_selector_br_collapsible_section1_header = 2131296504;
    public static final int document_selector_br_collapsible_section2 = 2131296505;
    public static final int document_selector_br_collapsible_section2_header = 2131296506;
    public static final int document_selector_br_scrollView = 2131296507;
    public static final int document_selector_br_subtitle1 = 2131296508;
    public static final int document_selector_br_subtitle2 = 2131296509;
    public static final int document_selector_br_title = 2131296510;
    /**
     * document_selector_brc_button (2131296511) follows all the document_selector_br_ names
     * (2131296503 to 2131296510) because '_' (95) is below 'c' (99).
     */
    public static final int document_selector_brc_button = 2131296511;
    public static final int document_selector_collapsible_section1 = 2131296512;
    public static final int document_selector_collapsible_section1_header = 2131296513;
    public static final int document_selector_image = 2131296514;
    public static final int document_selector_prefix = 2131296515;
    public static final int document_selector_scrollView = 2131296516;
    public static final int document_selector_subtitle1 = 2131296517;
    public static final int document_selector_text = 2131296518;
    public static final int document_selector_title = 2131296519;
    public static final int document_selector_yes_button = 2131296520;
    public static final int dropdown_menu = 2131296521;
    /**
     * editText_search is 2131296535, fourteen above dropdown_menu's 2131296521, so 2131296522 to
     * 2131296534 carry no name. It also sorts before edit_query because 'T' (84) is below '_'
     * (95).
     */
    public static final int editText_search = 2131296535;
    public static final int edit_query = 2131296536;
    /**
     * The eea_ names run without gaps for 22 values, 2131296537 to 2131296558. chip comes before
     * document, mrz before no_mrz, and no_mrz before post, each by its first differing letter.
     */
    public static final int eea_chip_instruction_body = 2131296537;
    public static final int eea_chip_instruction_no_button = 2131296538;
    public static final int eea_chip_instruction_scrollView = 2131296539;
    public static final int eea_chip_instruction_title = 2131296540;
    public static final int eea_chip_instruction_yes_button = 2131296541;
    public static final int eea_document_selector_id_card_button = 2131296542;
    public static final int eea_document_selector_passport_button = 2131296543;
    public static final int eea_document_selector_scrollView = 2131296544;
    public static final int eea_mrz_mandatory_body = 2131296545;
    public static final int eea_mrz_mandatory_no_button = 2131296546;
    public static final int eea_mrz_mandatory_scrollView = 2131296547;
    public static final int eea_mrz_mandatory_title = 2131296548;
    public static final int eea_mrz_mandatory_yes_button = 2131296549;
    public static final int eea_no_mrz_body1 = 2131296550;
    public static final int eea_no_mrz_body2 = 2131296551;
    public static final int eea_no_mrz_scrollView = 2131296552;
    public static final int eea_no_mrz_title = 2131296553;
    public static final int eea_no_mrz_use_different_document_button = 2131296554;
    public static final int eea_post_your_card_body = 2131296555;
    public static final int eea_post_your_card_scrollView = 2131296556;
    public static final int eea_post_your_card_use_different_card_button = 2131296557;
    public static final int eea_post_your_card_use_this_card_button = 2131296558;
    /**
     * end resumes at 2131296562 after eea_post_your_card_use_this_card_button at 2131296558,
     * skipping three values.
     */
    public static final int end = 2131296562;
    public static final int end_padder = 2131296563;
    public static final int expand_activities_button = 2131296568;
    public static final int expanded_menu = 2131296569;
    public static final int fade = 2131296570;
    public static final int fastscroll = 2131296571;
    public static final int fill = 2131296572;
    /**
     * filled (2131296575) sorts right after fill (2131296572) because a prefix always sorts first.
     * The two values between them, 2131296573 and 2131296574, are unnamed here.
     */
    public static final int filled = 2131296575;
    public static final int filter_chip = 2131296576;
    public static final int finish_banner = 2131296577;
    public static final int finish_content_body_part1 = 2131296578;
    public static final int finish_content_line3 = 2131296579;
    public static final int finish_content_line4 = 2131296580;
    public static final int finish_link_container = 2131296581;
    public static final int finish_scrollview = 2131296582;
    public static final int finish_title = 2131296583;
    public static final int fixed = 2131296586;
    /**
     * forever is 2131296596, ten above fixed at 2131296586.
     */
    public static final int forever = 2131296596;
    public static final int fragment_container = 2131296597;
    public static final int ghost_view = 2131296598;
    public static final int ghost_view_holder = 2131296599;
    public static final int gone = 2131296600;
    public static final int group_divider = 2131296601;
    public static final int help_contactus_contentTextView = 2131296603;
    public static final int help_contactus_title = 2131296604;
    public static final int help_guidance_content = 2131296605;
    public static final int help_guidance_title = 2131296606;
    public static final int help_scrollview = 2131296607;
    public static final int home = 2131296609;
    public static final int homeAsUp = 2131296610;
    public static final int icon = 2131296611;
    public static final int icon_group = 2131296612;
    public static final int icon_only = 2131296613;
    /**
     * The idcard_ names run in name order, so idcard_nomrz_progress (2131296621) comes before
     * idcard_nonmrz_animated (2131296622): at the fifth letter after the underscore, 'm' is below
     * 'n'.
     */
    public static final int idcard_animated = 2131296614;
    public static final int idcard_mrz_content1 = 2131296615;
    public static final int idcard_mrz_content2 = 2131296616;
    public static final int idcard_mrz_mrzimage = 2131296617;
    public static final int idcard_mrz_progress = 2131296618;
    public static final int idcard_mrz_scannow_button = 2131296619;
    public static final int idcard_mrz_title = 2131296620;
    public static final int idcard_nomrz_progress = 2131296621;
    public static final int idcard_nonmrz_animated = 2131296622;
    public static final int idcard_nonmrz_content_line1 = 2131296623;
    public static final int idcard_nonmrz_scannow_button = 2131296624;
    public static final int idcard_nonmrz_title = 2131296625;
    public static final int idcard_verify_content = 2131296626;
    public static final int idcard_verify_title = 2131296627;
    public static final int idcard_verify_yes = 2131296628;
    public static final int ifRoom = 2131296629;
    public static final int image = 2131296630;
    public static final int imageView = 2131296631;
    /**
     * The imageViewNfcReading names (2131296632 to 2131296635) sit between imageView (2131296631)
     * and imageView_arrow (2131296636) because 'N' (78) is below '_' (95).
     */
    public static final int imageViewNfcReadingAnimated = 2131296632;
    public static final int imageViewNfcReadingAnimatedCard = 2131296633;
    public static final int imageViewNfcReadingStill = 2131296634;
    public static final int imageViewNfcReadingStillCard = 2131296635;
    public static final int imageView_arrow = 2131296636;
    public static final int image_flag = 2131296637;
    public static final int img_clear_query = 2131296638;
    public static final int img_dismiss = 2131296639;
    public static final int info = 2131296641;
    public static final int instruction_progress = 2131296643;
    public static final int intro_back_button = 2131296644;
    public static final int intro_crown = 2131296645;
    public static final int intro_gotit_button = 2131296646;
    public static final int intro_next_button = 2131296647;
    public static final int intro_skip_button = 2131296648;
    /**
     * The intro slides take three or four consecutive values each, from slide1_content at
     * 2131296649 to slide5_title at 2131296663. Within each slide, the names follow alphabetic
     * order, not screen order.
     */
    public static final int intro_slide1_content = 2131296649;
    public static final int intro_slide1_image = 2131296650;
    public static final int intro_slide1_title = 2131296651;
    public static final int intro_slide2_animation = 2131296652;
    public static final int intro_slide2_content = 2131296653;
    public static final int intro_slide2_title = 2131296654;
    public static final int intro_slide3_animation = 2131296655;
    public static final int intro_slide3_content = 2131296656;
    public static final int intro_slide3_title = 2131296657;
    public static final int intro_slide4_animation = 2131296658;
    public static final int intro_slide4_content = 2131296659;
    public static final int intro_slide4_title = 2131296660;
    public static final int intro_slide5_animation = 2131296661;
    public static final int intro_slide5_content = 2131296662;
    public static final int intro_slide5_title = 2131296663;
    public static final int invisible = 2131296664;
    /**
     * italic is 2131296690, twenty-six above invisible's 2131296664. The 25 values from 2131296665
     * to 2131296689 hold no field in this class, the largest gap here.
     */
    public static final int italic = 2131296690;
    public static final int item_touch_helper_previous_elevation = 2131296691;
    public static final int labeled = 2131296692;
    public static final int largeLabel = 2131296693;
    public static final int layoutDots = 2131296694;
    public static final int left = 2131296695;
    public static final int left_guideline = 2131296697;
    public static final int light = 2131296698;
    /**
     * line1 is 2131296700 and line3 is 2131296701, consecutive although no line2 exists here.
     * Values follow the sorted names, not the digits inside them.
     */
    public static final int line1 = 2131296700;
    public static final int line3 = 2131296701;
    public static final int linear_flag_border = 2131296703;
    public static final int linear_flag_holder = 2131296704;
    public static final int listMode = 2131296705;
    public static final int list_item = 2131296706;
    /**
     * The liveness_ names cover 16 consecutive values, 2131296707 to 2131296722.
     */
    public static final int liveness_animated = 2131296707;
    public static final int liveness_collapsible_holder = 2131296708;
    public static final int liveness_collapsible_section = 2131296709;
    public static final int liveness_collapsible_section_header = 2131296710;
    public static final int liveness_continue_button = 2131296711;
    public static final int liveness_important = 2131296712;
    public static final int liveness_instruction = 2131296713;
    public static final int liveness_instruction_scrollview = 2131296714;
    public static final int liveness_optional_subtitle = 2131296715;
    public static final int liveness_progress = 2131296716;
    public static final int liveness_retry_content = 2131296717;
    public static final int liveness_retry_retry_button = 2131296718;
    public static final int liveness_retry_skip_button = 2131296719;
    public static final int liveness_retry_title = 2131296720;
    public static final int liveness_title = 2131296721;
    public static final int liveness_warning = 2131296722;
    public static final int masked = 2131296729;
    public static final int media_actions = 2131296730;
    public static final int menu_about = 2131296731;
    public static final int menu_help = 2131296732;
    public static final int menu_pp = 2131296733;
    public static final int menu_tos = 2131296734;
    public static final int message = 2131296735;
    public static final int middle = 2131296736;
    public static final int mini = 2131296737;
    public static final int month_grid = 2131296738;
    public static final int month_navigation_bar = 2131296739;
    public static final int month_navigation_fragment_toggle = 2131296740;
    public static final int month_navigation_next = 2131296741;
    public static final int month_navigation_previous = 2131296742;
    public static final int month_title = 2131296743;
    public static final int moveThePhoneText = 2131296744;
    /**
     * The mtrl_ names form an unbroken run of 20 values, 2131296745 to 2131296764. They sort after
     * moveThePhoneText because 'o' is below 't'.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131296745;
    public static final int mtrl_calendar_days_of_week = 2131296746;
    public static final int mtrl_calendar_frame = 2131296747;
    public static final int mtrl_calendar_main_pane = 2131296748;
    public static final int mtrl_calendar_months = 2131296749;
    public static final int mtrl_calendar_selection_frame = 2131296750;
    public static final int mtrl_calendar_text_input_frame = 2131296751;
    public static final int mtrl_calendar_year_selector_frame = 2131296752;
    public static final int mtrl_card_checked_layer_id = 2131296753;
    public static final int mtrl_child_content_container = 2131296754;
    public static final int mtrl_internal_children_alpha_tag = 2131296755;
    public static final int mtrl_picker_fullscreen = 2131296756;
    public static final int mtrl_picker_header = 2131296757;
    public static final int mtrl_picker_header_selection_text = 2131296758;
    public static final int mtrl_picker_header_title_and_selection = 2131296759;
    public static final int mtrl_picker_header_toggle = 2131296760;
    public static final int mtrl_picker_text_input_date = 2131296761;
    public static final int mtrl_picker_text_input_range_end = 2131296762;
    public static final int mtrl_picker_text_input_range_start = 2131296763;
    public static final int mtrl_picker_title_text = 2131296764;
    public static final int multiply = 2131296765;
    public static final int navigation_header_container = 2131296766;
    public static final int never = 2131296767;
    /**
     * Among the nfc names, nfcInstructionHolder, nfcInstructionIDCard and nfcInstructionPassport
     * run 2131296769 to 2131296771 by 'H' < 'I' < 'P'. nfcerror_scrollview and
     * nfcreading_scrollview come after all the nfc_ names because '_' (95) is below 'e' (101).
     */
    public static final int nfcImageHolder = 2131296768;
    public static final int nfcInstructionHolder = 2131296769;
    public static final int nfcInstructionIDCard = 2131296770;
    public static final int nfcInstructionPassport = 2131296771;
    public static final int nfcProgressingHolder = 2131296772;
    public static final int nfcReadingProgressText = 2131296773;
    public static final int nfcTimeoutSkipButton = 2131296774;
    public static final int nfcTryAgainButton = 2131296775;
    public static final int nfc_content = 2131296776;
    public static final int nfc_content2 = 2131296777;
    public static final int nfc_instruction_idcard_content1 = 2131296778;
    public static final int nfc_instruction_passport_content1 = 2131296779;
    public static final int nfc_instruction_passport_content2 = 2131296780;
    public static final int nfc_timeout_important = 2131296781;
    public static final int nfc_timeout_skip_content = 2131296782;
    public static final int nfc_timeout_skip_content_container = 2131296783;
    public static final int nfc_title = 2131296784;
    public static final int nfcerror_scrollview = 2131296785;
    public static final int nfcreading_scrollview = 2131296786;
    public static final int none = 2131296788;
    public static final int normal = 2131296789;
    public static final int notification_background = 2131296790;
    public static final int notification_main_column = 2131296791;
    public static final int notification_main_column_container = 2131296792;
    /**
     * off (2131296793) precedes on (2131296794) because 'f' is below 'n'.
     * onAttachStateChangeListener then follows on, since a prefix sorts first.
     */
    public static final int off = 2131296793;
    public static final int on = 2131296794;
    public static final int onAttachStateChangeListener = 2131296795;
    public static final int onDateChanged = 2131296796;
    public static final int optionsMenuButton = 2131296797;
    public static final int outline = 2131296798;
    public static final int packed = 2131296802;
    public static final int parallax = 2131296803;
    public static final int parent = 2131296804;
    public static final int parentPanel = 2131296805;
    public static final int parent_matrix = 2131296806;
    public static final int passport_animated = 2131296807;
    public static final int passport_body_text = 2131296808;
    public static final int passport_mrz_progress = 2131296809;
    public static final int passport_mrz_title = 2131296810;
    public static final int password_toggle = 2131296811;
    public static final int percent = 2131296813;
    public static final int pin = 2131296815;
    public static final int pin_content_title = 2131296816;
    public static final int pin_content_view = 2131296817;
    public static final int pin_continue_button = 2131296818;
    public static final int pin_layout = 2131296819;
    public static final int pin_link_content = 2131296820;
    public static final int pin_pinView = 2131296821;
    public static final int pin_progress = 2131296822;
    public static final int pin_scroll = 2131296823;
    public static final int preferenceDivider = 2131296824;
    /**
     * progress_circular is 2131296827, three above preferenceDivider's 2131296824.
     */
    public static final int progress_circular = 2131296827;
    public static final int progress_horizontal = 2131296828;
    public static final int radio = 2131296829;
    public static final int recycler_countryDialog = 2131296830;
    public static final int reside_uk_pick = 2131296832;
    public static final int reside_uk_scrollView = 2131296833;
    public static final int reside_uk_title = 2131296834;
    public static final int reside_uk_yes_button = 2131296835;
    public static final int right = 2131296839;
    public static final int right_guideline = 2131296841;
    public static final int right_icon = 2131296842;
    public static final int right_side = 2131296843;
    public static final int rlClickConsumer = 2131296844;
    public static final int rl_holder = 2131296845;
    public static final int rl_query_holder = 2131296846;
    public static final int rl_title = 2131296847;
    public static final int rounded = 2131296848;
    public static final int save_non_transition_alpha = 2131296849;
    public static final int save_overlay_view = 2131296850;
    public static final int scale = 2131296851;
    public static final int scan_passport_button = 2131296852;
    public static final int screen = 2131296853;
    /**
     * scrollIndicatorDown, scrollIndicatorUp, scrollView and scrollView2 all come before
     * scrollable, because 'I' (73) and 'V' (86) are below 'a' (97).
     */
    public static final int scrollIndicatorDown = 2131296855;
    public static final int scrollIndicatorUp = 2131296856;
    public static final int scrollView = 2131296857;
    public static final int scrollView2 = 2131296858;
    public static final int scrollable = 2131296859;
    public static final int search_badge = 2131296860;
    public static final int search_bar = 2131296861;
    public static final int search_button = 2131296862;
    public static final int search_close_btn = 2131296863;
    public static final int search_edit_frame = 2131296864;
    public static final int search_go_btn = 2131296865;
    public static final int search_mag_icon = 2131296866;
    public static final int search_plate = 2131296867;
    public static final int search_src_text = 2131296868;
    public static final int search_voice_btn = 2131296869;
    public static final int select_dialog_listview = 2131296870;
    public static final int selected = 2131296871;
    /**
     * selfie_animated is 2131296872. The next two values, 2131296873 and 2131296874, belong to the
     * fields declared below without initialisers.
     */
    public static final int selfie_animated = 2131296872;
    /**
     * Declared without an initialiser, so this is a blank final and not a compile-time constant.
     * It cannot be used as a switch case label, and a class that reads it does so at run time,
     * which first triggers this class's initialisation. The static block gives it 2131296873.
     */
    public static final int selfie_error_message_view_content;
    /**
     * Also a blank final, assigned 2131296874 in the static block. It sorts after the _content
     * field because 'c' is below 't', which keeps the values rising.
     */
    public static final int selfie_error_message_view_title;
    public static final int selfie_instruction_body = 2131296875;
    public static final int selfie_instruction_continue_button = 2131296876;
    public static final int selfie_instruction_scrollview = 2131296877;
    public static final int selfie_progress = 2131296878;
    /**
     * The selfie_retry_ names follow the same string order: collapsible_header,
     * collapsible_layout, error_message_holder, expandable_title and then photo, from 2131296879
     * onward.
     */
    public static final int selfie_retry_collapsible_header = 2131296879;
    public static final int selfie_retry_collapsible_layout = 2131296880;
    public static final int selfie_retry_error_message_holder = 2131296881;
    public static final int selfie_retry_expandable_title = 2131296882;
    public static final int selfie_retry_photo = 2131296883;
    public static final int selfie_retry_photo_layout = 2131296884;
    public static final int selfie_retry_retake_button = 2131296885;
    public static final int selfie_retry_scrollview = 2131296886;
    public static final int selfie_retry_title = 2131296887;
    public static final int selfie_review_content = 2131296888;
    public static final int selfie_review_continue_button = 2131296889;
    public static final int selfie_review_photo = 2131296890;
    public static final int selfie_review_photo_layout = 2131296891;
    public static final int selfie_review_retake = 2131296892;
    public static final int selfie_review_title = 2131296893;
    public static final int selfie_title = 2131296894;
    public static final int shortcut = 2131296895;
    public static final int showCustom = 2131296896;
    public static final int showHome = 2131296897;
    public static final int showTitle = 2131296898;
    public static final int slide = 2131296903;
    public static final int smallLabel = 2131296904;
    public static final int snackbar_action = 2131296905;
    public static final int snackbar_text = 2131296906;
    public static final int spacer = 2131296909;
    public static final int spacer1 = 2131296910;
    public static final int spacer2 = 2131296911;
    public static final int spacer3 = 2131296912;
    public static final int split_action_bar = 2131296913;
    public static final int spread = 2131296914;
    public static final int spread_inside = 2131296915;
    public static final int src_atop = 2131296916;
    public static final int src_in = 2131296917;
    public static final int src_over = 2131296918;
    public static final int standard = 2131296919;
    public static final int start = 2131296920;
    public static final int status_bar_latest_event_content = 2131296921;
    public static final int stretch = 2131296922;
    public static final int submenuarrow = 2131296923;
    public static final int submit_area = 2131296924;
    /**
     * The summary_confirm_info_ names (2131296925 to 2131296937) come before summary_content
     * (2131296938) because 'f' in "confirm" is below 't' in "content".
     */
    public static final int summary_confirm_info_container = 2131296925;
    public static final int summary_confirm_info_dob_container = 2131296926;
    public static final int summary_confirm_info_dob_content = 2131296927;
    public static final int summary_confirm_info_dob_label = 2131296928;
    public static final int summary_confirm_info_dob_table_layout = 2131296929;
    public static final int summary_confirm_info_givennames_content = 2131296930;
    public static final int summary_confirm_info_givennames_label = 2131296931;
    public static final int summary_confirm_info_name_container = 2131296932;
    public static final int summary_confirm_info_name_container_separator = 2131296933;
    public static final int summary_confirm_info_name_surname_label = 2131296934;
    public static final int summary_confirm_info_name_table_layout = 2131296935;
    public static final int summary_confirm_info_surname_content = 2131296936;
    public static final int summary_confirm_info_title = 2131296937;
    public static final int summary_content = 2131296938;
    public static final int summary_country_content = 2131296939;
    public static final int summary_country_label = 2131296940;
    public static final int summary_dob_content = 2131296941;
    public static final int summary_dob_label = 2131296942;
    public static final int summary_doe_content = 2131296943;
    public static final int summary_doe_label = 2131296944;
    public static final int summary_givennames_content = 2131296945;
    public static final int summary_givennames_label = 2131296946;
    public static final int summary_nationality_content = 2131296947;
    public static final int summary_nationality_label = 2131296948;
    public static final int summary_passportno_content = 2131296949;
    public static final int summary_passportno_label = 2131296950;
    public static final int summary_progress = 2131296951;
    public static final int summary_scrollview = 2131296952;
    public static final int summary_sex_content = 2131296953;
    public static final int summary_sex_label = 2131296954;
    public static final int summary_submit_button = 2131296955;
    public static final int summary_surname_content = 2131296956;
    public static final int summary_surname_label = 2131296957;
    public static final int summary_table_layout = 2131296958;
    public static final int summary_title = 2131296959;
    public static final int tabMode = 2131296961;
    /**
     * The tag_ names take eight consecutive values, 2131296962 to 2131296969.
     */
    public static final int tag_accessibility_actions = 2131296962;
    public static final int tag_accessibility_clickable_spans = 2131296963;
    public static final int tag_accessibility_heading = 2131296964;
    public static final int tag_accessibility_pane_title = 2131296965;
    public static final int tag_screen_reader_focusable = 2131296966;
    public static final int tag_transition_group = 2131296967;
    public static final int tag_unhandled_key_event_manager = 2131296968;
    public static final int tag_unhandled_key_listeners = 2131296969;
    public static final int test_checkbox_android_button_tint = 2131296970;
    public static final int test_checkbox_app_button_tint = 2131296971;
    /**
     * text is 2131296972 and text2 is 2131296973. The textView_ names start at 2131296991, so the
     * 14 values from 2131296977 to 2131296990 have no field here.
     */
    public static final int text = 2131296972;
    public static final int text2 = 2131296973;
    public static final int textSpacerNoButtons = 2131296975;
    public static final int textSpacerNoTitle = 2131296976;
    public static final int textView_code = 2131296991;
    public static final int textView_countryName = 2131296992;
    public static final int textView_noresult = 2131296993;
    public static final int textView_selectedCountry = 2131296994;
    public static final int textView_title = 2131296995;
    /**
     * textWatcher (2131296996), text_input_end_icon (2131296997) and textinput_counter
     * (2131296999) follow the rule that 'W' (87) is below '_' (95), which is below 'i' (105).
     */
    public static final int textWatcher = 2131296996;
    public static final int text_input_end_icon = 2131296997;
    public static final int text_input_start_icon = 2131296998;
    public static final int textinput_counter = 2131296999;
    /**
     * textinput_error is 2131297000, just one above textinput_counter's 2131296999. The change in
     * decimal digits means nothing to the ordering.
     */
    public static final int textinput_error = 2131297000;
    public static final int textinput_helper_text = 2131297001;
    public static final int throttling_content = 2131297003;
    public static final int throttling_scrollview = 2131297004;
    public static final int throttling_title = 2131297005;
    public static final int time = 2131297006;
    public static final int title = 2131297007;
    public static final int titleDividerNoCustom = 2131297008;
    public static final int title_template = 2131297009;
    /**
     * top is 2131297010, topPanel 2131297011 and top_guideline 2131297013. 'P' (80) is below '_'
     * (95), and no field here holds 2131297012.
     */
    public static final int top = 2131297010;
    public static final int topPanel = 2131297011;
    public static final int top_guideline = 2131297013;
    public static final int tos_agree_button = 2131297018;
    public static final int touch_outside = 2131297019;
    public static final int transition_current_scene = 2131297020;
    public static final int transition_layout_save = 2131297021;
    public static final int transition_position = 2131297022;
    public static final int transition_scene_layoutid_cache = 2131297023;
    public static final int transition_transform = 2131297024;
    public static final int unchecked = 2131297025;
    public static final int uniform = 2131297026;
    public static final int unlabeled = 2131297027;
    public static final int up = 2131297028;
    public static final int useLogo = 2131297029;
    public static final int view_offset_helper = 2131297030;
    public static final int view_pager = 2131297031;
    public static final int visible = 2131297032;
    public static final int welcome_progress = 2131297033;
    public static final int wide = 2131297034;
    public static final int withText = 2131297035;
    public static final int wrap = 2131297036;
    /**
     * wrap_content holds the largest value, 2131297037. The range from 2131296256 spans 782
     * values, while the class declares 638 fields, so 144 values in that span have no name. The
     * top value is still 16186610 below Integer.MAX_VALUE, so nothing here overflows int.
     */
    public static final int wrap_content = 2131297037;

    static {
        // This assignment runs once, when the class is initialised. Java requires each blank
        // static final to be assigned exactly once in a static initializer, so removing it stops
        // compilation instead of leaving the field at 0.
        selfie_error_message_view_content = 2131296873;
        // Assigns 2131296874, one above the _content value, keeping the sorted run from
        // selfie_animated at 2131296872 through selfie_instruction_body at 2131296875 unbroken.
        selfie_error_message_view_title = 2131296874;
    }
}
