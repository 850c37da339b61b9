/*
 * Mirrors view ids from the same-package R class as int constants, one field per R.id entry listed
 * here, so code can write IdRes.name where it would otherwise write R.id.name. Each field is
 * assigned directly from the R.id field of the same name with no conversion, so the values are
 * exactly the ones the resource compiler generated. Removing or renaming an id in the layout XML
 * turns the matching line here into a compile error. The class holds no state beyond these
 * constants and needs no call order, and reading any field only triggers class initialization of
 * IdRes.
 */
package app.capture;

/**
 * Holds only static constants. The class is final, so nothing can subclass it. It declares no
 * constructor, so the implicit public one is its only constructor, and an instance would carry no
 * fields of its own.
 */
public final class IdRes {

    /**
     * Many unprefixed names in this run, such as action_bar, search_src_text and
     * status_bar_latest_event_content, match ids that the AppCompat and core libraries declare in
     * their own layouts. They are reachable through R because library resources are merged into
     * the app's R at build time, so these fields exist only while those libraries stay on the
     * build path.
     */
    public static final int action0 = R.id.action0;
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_text = R.id.action_text;
    public static final int actions = R.id.actions;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public static final int add = R.id.add;
    public static final int alertTitle = R.id.alertTitle;
    public static final int async = R.id.async;
    public static final int blocking = R.id.blocking;
    public static final int bottom = R.id.bottom;
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int cancel_action = R.id.cancel_action;
    public static final int checkbox = R.id.checkbox;
    public static final int chronometer = R.id.chronometer;
    public static final int content = R.id.content;
    public static final int contentPanel = R.id.contentPanel;
    public static final int custom = R.id.custom;
    public static final int customPanel = R.id.customPanel;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int edit_query = R.id.edit_query;
    public static final int end = R.id.end;
    public static final int end_padder = R.id.end_padder;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int forever = R.id.forever;
    public static final int group_divider = R.id.group_divider;
    public static final int home = R.id.home;
    public static final int icon = R.id.icon;
    public static final int icon_group = R.id.icon_group;
    public static final int image = R.id.image;
    public static final int info = R.id.info;
    /**
     * The jallelor__-prefixed ids here, and those from jallelor__ovalView onward, share one
     * prefix. This keeps them from colliding by name with the unprefixed ids merged into the same
     * R.id namespace, where two declarations of one id name become a single entry with a single
     * value.
     */
    public static final int jallelor__layout_root = R.id.jallelor__layout_root;
    public static final int jallelor__linearLayout = R.id.jallelor__linearLayout;
    public static final int jallelor__textView = R.id.jallelor__textView;
    public static final int italic = R.id.italic;
    public static final int left = R.id.left;
    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;
    public static final int linearLayout2 = R.id.linearLayout2;
    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int media_actions = R.id.media_actions;
    public static final int message = R.id.message;
    /**
     * Names such as multiply, src_atop, src_in and src_over, like left, right, top and bottom,
     * match enum value names from library attribute declarations. The resource compiler also emits
     * those as R.id entries, so these ids need not belong to any view in a layout.
     */
    public static final int multiply = R.id.multiply;
    public static final int none = R.id.none;
    public static final int normal = R.id.normal;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int parentPanel = R.id.parentPanel;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int radio = R.id.radio;
    public static final int right = R.id.right;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    public static final int screen = R.id.screen;
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    public static final int scrollView = R.id.scrollView;
    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int shortcut = R.id.shortcut;
    public static final int spacer = R.id.spacer;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int start = R.id.start;
    public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit_area = R.id.submit_area;
    public static final int tabMode = R.id.tabMode;
    /**
     * Ids named tag_* can serve as keys for View.setTag(int, Object). That method requires the key
     * to be a resource id and throws IllegalArgumentException for other ints, which is why a
     * generated id is needed rather than an arbitrary constant.
     */
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    /**
     * Numbered ids sort as strings, so textView3 through textView8 appear after textView17. Field
     * order in this class has no effect on any value, because each field reads its own R.id entry
     * by name.
     */
    public static final int textView11 = R.id.textView11;
    public static final int textView12 = R.id.textView12;
    public static final int textView13 = R.id.textView13;
    public static final int textView14 = R.id.textView14;
    public static final int textView15 = R.id.textView15;
    public static final int textView16 = R.id.textView16;
    public static final int textView17 = R.id.textView17;
    public static final int textView3 = R.id.textView3;
    public static final int textView4 = R.id.textView4;
    public static final int textView5 = R.id.textView5;
    public static final int textView6 = R.id.textView6;
    public static final int textView7 = R.id.textView7;
    public static final int textView8 = R.id.textView8;
    public static final int time = R.id.time;
    public static final int title = R.id.title;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int title_template = R.id.title_template;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int uniform = R.id.uniform;
    public static final int up = R.id.up;
    public static final int wrap_content = R.id.wrap_content;
    /**
     * The editText ids are declared after wrap_content, outside the sorted run above. A new id can
     * be added at any position, since nothing depends on declaration order, but its field name
     * must match the layout's android:id exactly or the line will not compile.
     */
    public static final int editTextFL = R.id.editTextFL;
    public static final int editTextK = R.id.editTextK;
    public static final int editTextB = R.id.editTextB;
    public static final int editTextFaceTooLarge = R.id.editTextFaceTooLarge;
    public static final int editTextSB = R.id.editTextSB;
    public static final int editTextMindFaceSizeConstant = R.id.editTextMindFaceSizeConstant;
    public static final int editTextISO = R.id.editTextISO;
    public static final int editTextAlpha = R.id.editTextAlpha;
    public static final int editTextS = R.id.editTextS;
    public static final int editTextMinFaceSize = R.id.editTextMinFaceSize;
    public static final int editTextWarnTooBright = R.id.editTextWarnTooBright;
    public static final int editTextW = R.id.editTextW;
    public static final int editTextN = R.id.editTextN;
    /**
     * The prefixed ids from here to jallelor__textViewStreamStatus follow no sort order, so
     * finding one means searching for it rather than scanning. Each still resolves by name to its
     * own R.id value.
     */
    public static final int jallelor__ovalView = R.id.jallelor__ovalView;
    public static final int jallelor__progressBar = R.id.jallelor__progressBar;
    public static final int jallelor__textViewLightingMessage = R.id.jallelor__textViewLightingMessage;
    public static final int jallelor__webView = R.id.jallelor__webView;
    public static final int jallelor__disagreeButton = R.id.jallelor__disagreeButton;
    public static final int jallelor__imageViewUploadLogo = R.id.jallelor__imageViewUploadLogo;
    public static final int jallelor__renderer_view = R.id.jallelor__renderer_view;
    public static final int jallelor__optionsTextView = R.id.jallelor__optionsTextView;
    public static final int jallelor__progressSpinner = R.id.jallelor__progressSpinner;
    public static final int jallelor__textViewNetworkMessage = R.id.jallelor__textViewNetworkMessage;
    public static final int jallelor__paramsButton = R.id.jallelor__paramsButton;
    public static final int jallelor__sunImageView = R.id.jallelor__sunImageView;
    public static final int jallelor__messageTextView = R.id.jallelor__messageTextView;
    public static final int jallelor__textViewDebug = R.id.jallelor__textViewDebug;
    public static final int jallelor__skipInstructionsCheckBox = R.id.jallelor__skipInstructionsCheckBox;
    public static final int jallelor__debugTextView = R.id.jallelor__debugTextView;
    public static final int jallelor__statusIconImageView = R.id.jallelor__statusIconImageView;
    public static final int jallelor__textViewCountdown = R.id.jallelor__textViewCountdown;
    public static final int jallelor__agreeButton = R.id.jallelor__agreeButton;
    public static final int jallelor__textViewFaceMessage = R.id.jallelor__textViewFaceMessage;
    public static final int jallelor__imageView = R.id.jallelor__imageView;
    public static final int jallelor__textViewStreamStatus = R.id.jallelor__textViewStreamStatus;
    /**
     * progressBarWebView is the only unprefixed id after the prefixed block. Like every field
     * above, it is a direct copy of R.id under the same name.
     */
    public static final int progressBarWebView = R.id.progressBarWebView;

}
