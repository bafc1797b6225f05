/*
 * Exposes each view id from the generated R.id class as a public static final int of the same
 * name, so code can write ViewIds.X and get the same number as R.id.X. Each field takes its value
 * directly from its R.id counterpart when the class is first initialized, with no arithmetic or
 * lookup, so the two always hold equal values. There is no mutable state, no method to call and no
 * call order to respect. The class is a holder only: final, with a private constructor, and
 * reached solely through its static fields.
 */
package com.dorranix.gfree;

// View id constants that mirror the values of R.id
public final class ViewIds {
    /**
     * The six capitalized names at the head of the list keep R.id's exact spelling, capitals
     * included. Java names are case-sensitive, so a lowercase alt field would be a separate name
     * from ALT, and it would still need its own R.id.alt to exist before it could compile.
     */
    public static final int ALT = R.id.ALT;
    public static final int CTRL = R.id.CTRL;
    public static final int FUNCTION = R.id.FUNCTION;
    public static final int META = R.id.META;
    public static final int SHIFT = R.id.SHIFT;
    public static final int SYM = R.id.SYM;
    /**
     * Every initializer names an R.id member directly. If an id leaves the resources, its
     * generated R.id field goes with it and the matching line here stops compiling, so removing an
     * id means deleting its line here too. Adding a constant likewise needs the R.id entry to
     * exist first, or the new line will not build.
     */
    public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
    /**
     * This numbered run follows character order, not numeric order: 0 and 1 come first, then 10 to
     * 19, then 2, then 20 to 29, then 3, 30 and 31, then 4 to 9. A further number placed in the
     * same pattern, such as 32, would go between 31 and 4.
     */
    public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
    public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
    public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
    public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
    public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
    public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
    /**
     * The compiler checks only that the named R.id member exists, not that it matches the field
     * name. A line such as action_bar = R.id.action_bar_root would build and quietly publish the
     * wrong id under this name, so keep the name identical on both sides of every assignment.
     */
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
    public static final int adjust_height = R.id.adjust_height;
    public static final int adjust_width = R.id.adjust_width;
    public static final int alertTitle = R.id.alertTitle;
    public static final int all = R.id.all;
    public static final int always = R.id.always;
    public static final int amu_image = R.id.amu_image;
    public static final int amu_text = R.id.amu_text;
    public static final int app_bar = R.id.app_bar;
    public static final int apply = R.id.apply;
    public static final int async = R.id.async;
    public static final int auto = R.id.auto;
    public static final int back = R.id.back;
    public static final int barrier = R.id.barrier;
    public static final int baseline = R.id.baseline;
    public static final int beginning = R.id.beginning;
    public static final int blocking = R.id.blocking;
    public static final int bottom = R.id.bottom;
    public static final int bottom_navigation = R.id.bottom_navigation;
    public static final int browser_actions_header_text = R.id.browser_actions_header_text;
    public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
    public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
    public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
    public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
    /**
     * buttonPanel and button_action share a prefix but are unrelated constants drawn from separate
     * R.id entries. They hold separate values and cannot stand in for each other in a
     * findViewById-style lookup.
     */
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int button_action = R.id.button_action;
    public static final int button_actions_favorite = R.id.button_actions_favorite;
    public static final int button_actions_phone = R.id.button_actions_phone;
    public static final int button_actions_website = R.id.button_actions_website;
    public static final int button_add = R.id.button_add;
    public static final int button_clear_location = R.id.button_clear_location;
    public static final int button_clear_search = R.id.button_clear_search;
    public static final int button_country = R.id.button_country;
    public static final int button_filter = R.id.button_filter;
    public static final int button_find_nearby = R.id.button_find_nearby;
    public static final int button_gender = R.id.button_gender;
    public static final int button_login = R.id.button_login;
    public static final int button_login_facebook = R.id.button_login_facebook;
    public static final int button_login_google = R.id.button_login_google;
    public static final int button_negative = R.id.button_negative;
    public static final int button_online_shop = R.id.button_online_shop;
    public static final int button_password_update = R.id.button_password_update;
    public static final int button_positive = R.id.button_positive;
    public static final int button_rate = R.id.button_rate;
    public static final int button_region = R.id.button_region;
    public static final int button_register = R.id.button_register;
    public static final int button_save = R.id.button_save;
    public static final int button_search = R.id.button_search;
    public static final int button_show_password = R.id.button_show_password;
    public static final int button_toggle_view = R.id.button_toggle_view;
    public static final int button_upload_image = R.id.button_upload_image;
    public static final int center = R.id.center;
    public static final int center_horizontal = R.id.center_horizontal;
    public static final int center_vertical = R.id.center_vertical;
    public static final int chains = R.id.chains;
    /**
     * check_box and checkbox are two distinct fields backed by two distinct R.id entries. A lookup
     * with one will not find a view that carries the other, so the caller must pick the spelling
     * the target layout actually uses.
     */
    public static final int check_box = R.id.check_box;
    public static final int checkbox = R.id.checkbox;
    public static final int chronometer = R.id.chronometer;
    public static final int clamp = R.id.clamp;
    public static final int clip_horizontal = R.id.clip_horizontal;
    public static final int clip_vertical = R.id.clip_vertical;
    public static final int collapseActionView = R.id.collapseActionView;
    public static final int column = R.id.column;
    public static final int column_reverse = R.id.column_reverse;
    public static final int confirmation_gluten_free = R.id.confirmation_gluten_free;
    public static final int confirmation_owner = R.id.confirmation_owner;
    public static final int container = R.id.container;
    public static final int container_details = R.id.container_details;
    public static final int content = R.id.content;
    public static final int contentPanel = R.id.contentPanel;
    public static final int content_allergies = R.id.content_allergies;
    public static final int content_analysis = R.id.content_analysis;
    public static final int content_ingredients = R.id.content_ingredients;
    public static final int coordinator = R.id.coordinator;
    public static final int coordinator_layout = R.id.coordinator_layout;
    public static final int custom = R.id.custom;
    public static final int customPanel = R.id.customPanel;
    public static final int dark = R.id.dark;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
    public static final int design_menu_item_text = R.id.design_menu_item_text;
    public static final int design_navigation_view = R.id.design_navigation_view;
    public static final int dialog_button = R.id.dialog_button;
    public static final int dimensions = R.id.dimensions;
    public static final int direct = R.id.direct;
    public static final int disableHome = R.id.disableHome;
    public static final int edit_query = R.id.edit_query;
    public static final int edit_text_comment_body = R.id.edit_text_comment_body;
    public static final int edit_text_comment_title = R.id.edit_text_comment_title;
    public static final int edit_text_email = R.id.edit_text_email;
    public static final int edit_text_location = R.id.edit_text_location;
    public static final int edit_text_mail = R.id.edit_text_mail;
    public static final int edit_text_name = R.id.edit_text_name;
    public static final int edit_text_password = R.id.edit_text_password;
    public static final int edit_text_password_new = R.id.edit_text_password_new;
    public static final int edit_text_password_old = R.id.edit_text_password_old;
    public static final int edit_text_phone = R.id.edit_text_phone;
    public static final int edit_text_search = R.id.edit_text_search;
    public static final int edit_text_surname = R.id.edit_text_surname;
    public static final int edit_text_title = R.id.edit_text_title;
    public static final int edit_text_username = R.id.edit_text_username;
    public static final int edit_text_website = R.id.edit_text_website;
    public static final int end = R.id.end;
    public static final int enterAlways = R.id.enterAlways;
    public static final int enterAlwaysCollapsed = R.id.enterAlwaysCollapsed;
    public static final int exitUntilCollapsed = R.id.exitUntilCollapsed;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int favorites = R.id.favorites;
    public static final int fill = R.id.fill;
    public static final int fill_horizontal = R.id.fill_horizontal;
    public static final int fill_vertical = R.id.fill_vertical;
    public static final int filled = R.id.filled;
    public static final int fixed = R.id.fixed;
    public static final int flex_box_allergies = R.id.flex_box_allergies;
    public static final int flex_end = R.id.flex_end;
    public static final int flex_start = R.id.flex_start;
    public static final int forever = R.id.forever;
    public static final int forward = R.id.forward;
    public static final int fragment_container_view_tag = R.id.fragment_container_view_tag;
    public static final int ghost_view = R.id.ghost_view;
    public static final int gone = R.id.gone;
    public static final int group_divider = R.id.group_divider;
    public static final int groups = R.id.groups;
    public static final int height = R.id.height;
    public static final int home = R.id.home;
    public static final int homeAsUp = R.id.homeAsUp;
    public static final int host = R.id.host;
    public static final int hybrid = R.id.hybrid;
    public static final int icon = R.id.icon;
    public static final int icon_group = R.id.icon_group;
    public static final int icon_only = R.id.icon_only;
    public static final int ifRoom = R.id.ifRoom;
    public static final int image = R.id.image;
    public static final int image_view = R.id.image_view;
    public static final int image_view_avatar = R.id.image_view_avatar;
    public static final int image_view_favorite = R.id.image_view_favorite;
    public static final int image_view_header = R.id.image_view_header;
    public static final int image_view_image = R.id.image_view_image;
    public static final int image_view_logo = R.id.image_view_logo;
    public static final int image_view_map = R.id.image_view_map;
    public static final int image_view_review_image = R.id.image_view_review_image;
    public static final int image_view_teaser = R.id.image_view_teaser;
    public static final int info = R.id.info;
    public static final int invisible = R.id.invisible;
    public static final int italic = R.id.italic;
    public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
    public static final int labeled = R.id.labeled;
    public static final int largeLabel = R.id.largeLabel;
    public static final int layout_address = R.id.layout_address;
    public static final int layout_assets = R.id.layout_assets;
    public static final int layout_checkboxes = R.id.layout_checkboxes;
    public static final int layout_comments = R.id.layout_comments;
    public static final int layout_controls = R.id.layout_controls;
    public static final int layout_form = R.id.layout_form;
    public static final int layout_map = R.id.layout_map;
    public static final int layout_opening_hours = R.id.layout_opening_hours;
    public static final int layout_opening_hours_left = R.id.layout_opening_hours_left;
    public static final int layout_opening_hours_right = R.id.layout_opening_hours_right;
    public static final int layout_products = R.id.layout_products;
    public static final int layout_questions = R.id.layout_questions;
    public static final int layout_rate = R.id.layout_rate;
    public static final int layout_rating = R.id.layout_rating;
    public static final int layout_rating_aspects = R.id.layout_rating_aspects;
    public static final int layout_subcategories = R.id.layout_subcategories;
    public static final int left = R.id.left;
    public static final int light = R.id.light;
    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;
    public static final int linear_layout_analysis = R.id.linear_layout_analysis;
    public static final int linear_layout_brands = R.id.linear_layout_brands;
    public static final int linear_layout_brands_group = R.id.linear_layout_brands_group;
    public static final int linear_layout_categories = R.id.linear_layout_categories;
    public static final int linear_layout_categories_group = R.id.linear_layout_categories_group;
    public static final int linear_layout_categories_label = R.id.linear_layout_categories_label;
    public static final int linear_layout_distance = R.id.linear_layout_distance;
    public static final int linear_layout_items = R.id.linear_layout_items;
    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int logout = R.id.logout;
    public static final int masked = R.id.masked;
    /**
     * Like every other line, these ints are copies, not new ids. Editing a value here would not
     * change the id in any layout; it would only make this constant disagree with R.id and with
     * every view tagged through the resources.
     */
    public static final int mcsdk_iam_body = R.id.mcsdk_iam_body;
    public static final int mcsdk_iam_button_barrier = R.id.mcsdk_iam_button_barrier;
    public static final int mcsdk_iam_buttons = R.id.mcsdk_iam_buttons;
    public static final int mcsdk_iam_close = R.id.mcsdk_iam_close;
    public static final int mcsdk_iam_container = R.id.mcsdk_iam_container;
    public static final int mcsdk_iam_content_barrier = R.id.mcsdk_iam_content_barrier;
    public static final int mcsdk_iam_media = R.id.mcsdk_iam_media;
    public static final int mcsdk_iam_media_group = R.id.mcsdk_iam_media_group;
    public static final int mcsdk_iam_parent = R.id.mcsdk_iam_parent;
    public static final int mcsdk_iam_space = R.id.mcsdk_iam_space;
    public static final int mcsdk_iam_title = R.id.mcsdk_iam_title;
    public static final int message = R.id.message;
    public static final int middle = R.id.middle;
    public static final int mini = R.id.mini;
    public static final int mirror = R.id.mirror;
    public static final int mtrl_child_content_container = R.id.mtrl_child_content_container;
    public static final int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
    public static final int multiply = R.id.multiply;
    public static final int navigation_header_container = R.id.navigation_header_container;
    public static final int never = R.id.never;
    public static final int none = R.id.none;
    public static final int normal = R.id.normal;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int notification_view = R.id.notification_view;
    public static final int notifications = R.id.notifications;
    public static final int nowrap = R.id.nowrap;
    public static final int outline = R.id.outline;
    public static final int packed = R.id.packed;
    public static final int parallax = R.id.parallax;
    public static final int parent = R.id.parent;
    public static final int parentPanel = R.id.parentPanel;
    public static final int parent_matrix = R.id.parent_matrix;
    public static final int percent = R.id.percent;
    public static final int pin = R.id.pin;
    /**
     * Each field is final, so it is assigned once during class initialization and no caller can
     * reassign it. What code reads later is the value R.id held when ViewIds was initialized.
     */
    public static final int places_autocomplete_action_bar = R.id.places_autocomplete_action_bar;
    public static final int places_autocomplete_back_button = R.id.places_autocomplete_back_button;
    public static final int places_autocomplete_clear_button = R.id.places_autocomplete_clear_button;
    public static final int places_autocomplete_content = R.id.places_autocomplete_content;
    public static final int places_autocomplete_edit_text = R.id.places_autocomplete_edit_text;
    public static final int places_autocomplete_error = R.id.places_autocomplete_error;
    public static final int places_autocomplete_error_message = R.id.places_autocomplete_error_message;
    public static final int places_autocomplete_error_progress = R.id.places_autocomplete_error_progress;
    public static final int places_autocomplete_list = R.id.places_autocomplete_list;
    public static final int places_autocomplete_overlay_content = R.id.places_autocomplete_overlay_content;
    public static final int places_autocomplete_overlay_root = R.id.places_autocomplete_overlay_root;
    public static final int places_autocomplete_powered_by_google = R.id.places_autocomplete_powered_by_google;
    public static final int places_autocomplete_powered_by_google_separator = R.id.places_autocomplete_powered_by_google_separator;
    public static final int places_autocomplete_prediction_primary_text = R.id.places_autocomplete_prediction_primary_text;
    public static final int places_autocomplete_prediction_secondary_text = R.id.places_autocomplete_prediction_secondary_text;
    public static final int places_autocomplete_progress = R.id.places_autocomplete_progress;
    public static final int places_autocomplete_sad_cloud = R.id.places_autocomplete_sad_cloud;
    public static final int places_autocomplete_search_bar = R.id.places_autocomplete_search_bar;
    public static final int places_autocomplete_search_bar_container = R.id.places_autocomplete_search_bar_container;
    public static final int places_autocomplete_search_bar_separator = R.id.places_autocomplete_search_bar_separator;
    public static final int places_autocomplete_search_button = R.id.places_autocomplete_search_button;
    public static final int places_autocomplete_search_input = R.id.places_autocomplete_search_input;
    public static final int places_autocomplete_separator = R.id.places_autocomplete_separator;
    public static final int places_autocomplete_try_again = R.id.places_autocomplete_try_again;
    public static final int places_autocomplete_try_again_progress = R.id.places_autocomplete_try_again_progress;
    public static final int profile = R.id.profile;
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int radio = R.id.radio;
    public static final int radio_group_selection = R.id.radio_group_selection;
    public static final int radio_sorting = R.id.radio_sorting;
    public static final int radio_sorting_distance = R.id.radio_sorting_distance;
    public static final int radio_sorting_name = R.id.radio_sorting_name;
    public static final int radio_sorting_rating = R.id.radio_sorting_rating;
    public static final int rating_bar = R.id.rating_bar;
    public static final int recycler_view = R.id.recycler_view;
    public static final int recycler_view_header = R.id.recycler_view_header;
    public static final int recycler_view_images = R.id.recycler_view_images;
    public static final int recycler_view_products = R.id.recycler_view_products;
    public static final int recycler_view_reviews = R.id.recycler_view_reviews;
    public static final int repeat = R.id.repeat;
    public static final int reset = R.id.reset;
    public static final int right = R.id.right;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    public static final int row = R.id.row;
    public static final int row_reverse = R.id.row_reverse;
    public static final int satellite = R.id.satellite;
    public static final int save_image_matrix = R.id.save_image_matrix;
    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
    public static final int save_scale_type = R.id.save_scale_type;
    public static final int screen = R.id.screen;
    public static final int scroll = R.id.scroll;
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    public static final int scrollView = R.id.scrollView;
    public static final int scrollable = R.id.scrollable;
    public static final int search = R.id.search;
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
    public static final int seek_bar_distance = R.id.seek_bar_distance;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int selected = R.id.selected;
    public static final int share = R.id.share;
    public static final int shortcut = R.id.shortcut;
    public static final int showCustom = R.id.showCustom;
    public static final int showHome = R.id.showHome;
    public static final int showTitle = R.id.showTitle;
    public static final int smallLabel = R.id.smallLabel;
    public static final int snackbar_action = R.id.snackbar_action;
    public static final int snackbar_text = R.id.snackbar_text;
    public static final int snap = R.id.snap;
    public static final int snapMargins = R.id.snapMargins;
    public static final int space_around = R.id.space_around;
    public static final int space_between = R.id.space_between;
    public static final int space_evenly = R.id.space_evenly;
    public static final int spacer = R.id.spacer;
    public static final int spinner_country = R.id.spinner_country;
    public static final int spinner_gender = R.id.spinner_gender;
    public static final int spinner_region = R.id.spinner_region;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int spread = R.id.spread;
    public static final int spread_inside = R.id.spread_inside;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int standard = R.id.standard;
    public static final int start = R.id.start;
    public static final int stretch = R.id.stretch;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit_area = R.id.submit_area;
    public static final int tabMode = R.id.tabMode;
    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;
    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
    public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    public static final int terrain = R.id.terrain;
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int textStart = R.id.textStart;
    public static final int textinput_error = R.id.textinput_error;
    public static final int text_input_password_toggle = R.id.text_input_password_toggle;
    public static final int text_view = R.id.text_view;
    public static final int text_view_address = R.id.text_view_address;
    public static final int text_view_body = R.id.text_view_body;
    public static final int text_view_category = R.id.text_view_category;
    public static final int text_view_date = R.id.text_view_date;
    public static final int text_view_day = R.id.text_view_day;
    public static final int text_view_description = R.id.text_view_description;
    public static final int text_view_distance = R.id.text_view_distance;
    public static final int text_view_hint = R.id.text_view_hint;
    public static final int text_view_hours = R.id.text_view_hours;
    public static final int text_view_ingredients = R.id.text_view_ingredients;
    public static final int text_view_intro_1 = R.id.text_view_intro_1;
    public static final int text_view_intro_2 = R.id.text_view_intro_2;
    public static final int text_view_label = R.id.text_view_label;
    public static final int text_view_location = R.id.text_view_location;
    public static final int text_view_mail = R.id.text_view_mail;
    public static final int text_view_name = R.id.text_view_name;
    public static final int text_view_password_reset = R.id.text_view_password_reset;
    public static final int text_view_question = R.id.text_view_question;
    public static final int text_view_rating_points = R.id.text_view_rating_points;
    public static final int text_view_recommendation = R.id.text_view_recommendation;
    public static final int text_view_reviews = R.id.text_view_reviews;
    public static final int text_view_reviews_count = R.id.text_view_reviews_count;
    public static final int text_view_selected_count = R.id.text_view_selected_count;
    public static final int text_view_sign_up = R.id.text_view_sign_up;
    public static final int text_view_subject = R.id.text_view_subject;
    public static final int text_view_title = R.id.text_view_title;
    public static final int text_view_username = R.id.text_view_username;
    public static final int text_view_value = R.id.text_view_value;
    public static final int text_view_votes = R.id.text_view_votes;
    public static final int text_view_weight = R.id.text_view_weight;
    public static final int textinput_counter = R.id.textinput_counter;
    public static final int textinput_helper_text = R.id.textinput_helper_text;
    public static final int time = R.id.time;
    public static final int title = R.id.title;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int title_template = R.id.title_template;
    public static final int toggle_recommendation_no = R.id.toggle_recommendation_no;
    public static final int toggle_recommendation_yes = R.id.toggle_recommendation_yes;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbar_layout = R.id.toolbar_layout;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int touch_outside = R.id.touch_outside;
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
    public static final int uniform = R.id.uniform;
    public static final int unlabeled = R.id.unlabeled;
    public static final int up = R.id.up;
    public static final int useLogo = R.id.useLogo;
    public static final int view_flipper = R.id.view_flipper;
    public static final int view_flipper_rate = R.id.view_flipper_rate;
    public static final int view_flipper_recommend = R.id.view_flipper_recommend;
    public static final int view_flipper_reviews = R.id.view_flipper_reviews;
    public static final int view_header = R.id.view_header;
    public static final int view_offset_helper = R.id.view_offset_helper;
    public static final int view_pager = R.id.view_pager;
    public static final int view_privacy = R.id.view_privacy;
    public static final int view_reviews_all = R.id.view_reviews_all;
    /**
     * visible and visible_removing_fragment_view_tag are separate entries even though one name
     * begins with the other. Matching is on the whole name, so trimming or extending a name here
     * either points it at a different R.id member or stops the line compiling.
     */
    public static final int visible = R.id.visible;
    public static final int visible_removing_fragment_view_tag = R.id.visible_removing_fragment_view_tag;
    /**
     * web_view and webview are another pair of near-identical names backed by two separate R.id
     * entries, as with check_box and checkbox. Both are listed, so either spelling can be reached
     * through this class, and they must not be merged into one.
     */
    public static final int web_view = R.id.web_view;
    public static final int webview = R.id.webview;
    public static final int wide = R.id.wide;
    public static final int width = R.id.width;
    public static final int window = R.id.window;
    public static final int withText = R.id.withText;
    public static final int wrap = R.id.wrap;
    public static final int wrap_content = R.id.wrap_content;
    public static final int wrap_reverse = R.id.wrap_reverse;

    /**
     * The private constructor, together with the final class, leaves no way to create or subclass
     * an instance from outside the class. Every member is a static field, so an instance would
     * carry nothing of its own.
     */
    private ViewIds(){}
}
