/*
 * Holds a flat table of named int constants, each a static final field with a literal initializer,
 * so javac copies the number into every class that reads it instead of loading it from here at run
 * time. Names are declared in ASCII order, and the values rise strictly in that same order with
 * gaps, so no two fields share a value. Nothing here computes, checks or maps the numbers; callers
 * only pass or compare them by name. Because of the inlining, a changed number reaches a caller
 * only after that caller is recompiled too.
 */
package com.fenrotec.selfie;

/**
 * Declared final so it cannot be subclassed; every member is static, so fields are read through
 * the class name without an instance.
 */
public final class IdResources {
    /**
     * Each field is a constant expression, so it can serve as a case label in a switch, and
     * because the values rise strictly, two labels taken from this class never collide.
     */
    public static final int accessibility_action_clickable_span = 2131296323;
    /**
     * The 32 numbered fields from here to accessibility_custom_action_9 are ordered by the text of
     * their names, not by their numeric suffix, and their values follow that text order. The value
     * for index N is therefore not 2131296324 plus N: accessibility_custom_action_2 is 2131296336,
     * twelve above _0, because _10 through _19 sort between _1 and _2 and take 2131296326 to
     * 2131296335. Code that picks a field from a computed index has to list the fields explicitly
     * rather than add an offset.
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
    /**
     * Sorts after _29, so it is 2131296347 and not 2131296327.
     */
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
     * The run of consecutive values breaks here, since accessibility_custom_action_9 ends at
     * 2131296355 and action_bar starts at 2131296357, so neighbouring fields can differ by more
     * than one and a value cannot be found by counting from another.
     */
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
    public static final int actions = 2131296374;
    public static final int activity_chooser_view_content = 2131296375;
    public static final int add = 2131296376;
    public static final int alertTitle = 2131296379;
    public static final int async = 2131296385;
    public static final int blocking = 2131296394;
    public static final int bottom = 2131296395;
    public static final int buttonPanel = 2131296405;
    public static final int cameraLayout = 2131296407;
    public static final int checkbox = 2131296419;
    public static final int checked = 2131296420;
    public static final int chronometer = 2131296423;
    public static final int content = 2131296471;
    public static final int contentPanel = 2131296472;
    public static final int custom = 2131296484;
    public static final int customPanel = 2131296485;
    public static final int decor_content_parent = 2131296490;
    public static final int default_activity_button = 2131296491;
    public static final int dialog_button = 2131296497;
    public static final int edit_query = 2131296536;
    public static final int end = 2131296562;
    public static final int expand_activities_button = 2131296568;
    public static final int expanded_menu = 2131296569;
    public static final int forever = 2131296596;
    public static final int gone = 2131296600;
    public static final int group_divider = 2131296601;
    public static final int home = 2131296609;
    public static final int icon = 2131296611;
    public static final int icon_group = 2131296612;
    public static final int image = 2131296630;
    public static final int info = 2131296641;
    public static final int invisible = 2131296664;
    public static final int italic = 2131296690;
    public static final int left = 2131296695;
    public static final int line1 = 2131296700;
    public static final int line3 = 2131296701;
    /**
     * ASCII order puts uppercase letters before the underscore, so listMode (2131296705) comes
     * before list_item (2131296706), and in the same way scrollIndicatorDown comes before
     * scrollView and titleDividerNoCustom before title_template; a new field has to be placed by
     * this rule for declaration order to keep matching value order.
     */
    public static final int listMode = 2131296705;
    public static final int list_item = 2131296706;
    public static final int message = 2131296735;
    public static final int multiply = 2131296765;
    /**
     * none through on take seven consecutive values, 2131296788 to 2131296794.
     */
    public static final int none = 2131296788;
    public static final int normal = 2131296789;
    public static final int notification_background = 2131296790;
    public static final int notification_main_column = 2131296791;
    public static final int notification_main_column_container = 2131296792;
    public static final int off = 2131296793;
    public static final int on = 2131296794;
    public static final int packed = 2131296802;
    public static final int parent = 2131296804;
    public static final int parentPanel = 2131296805;
    public static final int percent = 2131296813;
    public static final int progress_circular = 2131296827;
    public static final int progress_horizontal = 2131296828;
    public static final int radio = 2131296829;
    public static final int right = 2131296839;
    public static final int right_icon = 2131296842;
    public static final int right_side = 2131296843;
    public static final int screen = 2131296853;
    public static final int scrollIndicatorDown = 2131296855;
    public static final int scrollIndicatorUp = 2131296856;
    public static final int scrollView = 2131296857;
    /**
     * The ten search_ fields and select_dialog_listview fill the unbroken range 2131296860 to
     * 2131296870.
     */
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
    public static final int shortcut = 2131296895;
    public static final int spacer = 2131296909;
    public static final int split_action_bar = 2131296913;
    public static final int spread = 2131296914;
    public static final int spread_inside = 2131296915;
    public static final int src_atop = 2131296916;
    public static final int src_in = 2131296917;
    public static final int src_over = 2131296918;
    public static final int start = 2131296920;
    public static final int submenuarrow = 2131296923;
    public static final int submit_area = 2131296924;
    public static final int tabMode = 2131296961;
    /**
     * The eight tag_ fields run without gaps from 2131296962 to 2131296969, directly after tabMode
     * at 2131296961.
     */
    public static final int tag_accessibility_actions = 2131296962;
    public static final int tag_accessibility_clickable_spans = 2131296963;
    public static final int tag_accessibility_heading = 2131296964;
    public static final int tag_accessibility_pane_title = 2131296965;
    public static final int tag_screen_reader_focusable = 2131296966;
    public static final int tag_transition_group = 2131296967;
    public static final int tag_unhandled_key_event_manager = 2131296968;
    public static final int tag_unhandled_key_listeners = 2131296969;
    public static final int text = 2131296972;
    /**
     * text2 sorts between text and textSpacerNoButtons because the digit 2 comes before uppercase
     * S in ASCII.
     */
    public static final int text2 = 2131296973;
    public static final int textSpacerNoButtons = 2131296975;
    public static final int textSpacerNoTitle = 2131296976;
    /**
     * Jumps to 2131297002 from the 2131296976 of textSpacerNoTitle, and the values keep rising
     * from here to the end of the class.
     */
    public static final int texture = 2131297002;
    public static final int time = 2131297006;
    public static final int title = 2131297007;
    public static final int titleDividerNoCustom = 2131297008;
    public static final int title_template = 2131297009;
    public static final int top = 2131297010;
    public static final int topPanel = 2131297011;
    public static final int unchecked = 2131297025;
    public static final int uniform = 2131297026;
    public static final int up = 2131297028;
    public static final int wrap = 2131297036;
    /**
     * The last and largest value in the class; a field that sorts after this name must stay above
     * 2131297037 for values to keep rising with names.
     */
    public static final int wrap_content = 2131297037;
}
