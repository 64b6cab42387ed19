/*
 * Holds a fixed table of named int constants so other code can refer to each value by name instead
 * of by number. The class has no run-time logic or shared state: every field is a public static
 * final int set from a literal, so each is a compile-time constant. The compiler copies such a
 * value into every class that reads it, so a changed value takes effect only in callers that are
 * recompiled.
 */
package ui.resources;

/**
 * The class declares nothing but constants, so callers read each value as DimenIds.name and never
 * need an instance. In declaration order the values rise strictly and the names follow ASCII
 * order, where underscore sorts before letters. Each value is therefore unique in this class, and
 * that matters wherever two of these constants serve as case labels in one switch: equal values
 * there would not compile.
 */
public final class DimenIds {
    /**
     * The abc_ group is one unbroken run from 2131165228 here to 2131165305 at
     * abc_text_size_title_material_toolbar: 2131165305 - 2131165228 + 1 = 78 values, one for each
     * of the 78 declarations. The blank lines between some of them mark no break in the numbering.
     */
    public static final int abc_action_bar_content_inset_material = 2131165228;
    public static final int abc_action_bar_content_inset_with_nav = 2131165229;
    public static final int abc_action_bar_default_height_material = 2131165230;
    public static final int abc_action_bar_default_padding_end_material = 2131165231;
    public static final int abc_action_bar_default_padding_start_material = 2131165232;
    public static final int abc_action_bar_elevation_material = 2131165233;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165234;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165235;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165236;

    public static final int abc_action_bar_stacked_max_height = 2131165237;


    public static final int abc_action_bar_stacked_tab_max_width = 2131165238;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165239;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165240;
    public static final int abc_action_button_min_height_material = 2131165241;
    public static final int abc_action_button_min_width_material = 2131165242;
    public static final int abc_action_button_min_width_overflow_material = 2131165243;
    public static final int abc_alert_dialog_button_bar_height = 2131165244;
    public static final int abc_alert_dialog_button_dimen = 2131165245;
    public static final int abc_button_inset_horizontal_material = 2131165246;
    public static final int abc_button_inset_vertical_material = 2131165247;
    public static final int abc_button_padding_horizontal_material = 2131165248;
    public static final int abc_button_padding_vertical_material = 2131165249;

    public static final int abc_cascading_menus_min_smallest_width = 2131165250;
    public static final int abc_config_prefDialogWidth = 2131165251;


    public static final int abc_control_corner_material = 2131165252;
    public static final int abc_control_inset_material = 2131165253;
    public static final int abc_control_padding_material = 2131165254;
    public static final int abc_dialog_corner_radius_material = 2131165255;
    public static final int abc_dialog_fixed_height_major = 2131165256;
    public static final int abc_dialog_fixed_height_minor = 2131165257;
    public static final int abc_dialog_fixed_width_major = 2131165258;
    public static final int abc_dialog_fixed_width_minor = 2131165259;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165260;
    public static final int abc_dialog_list_padding_top_no_title = 2131165261;
    public static final int abc_dialog_min_width_major = 2131165262;
    public static final int abc_dialog_min_width_minor = 2131165263;
    public static final int abc_dialog_padding_material = 2131165264;
    public static final int abc_dialog_padding_top_material = 2131165265;
    public static final int abc_dialog_title_divider_material = 2131165266;
    /**
     * The dark and light pairs differ only in their last word; dark sorts first, so it takes the
     * lower value, 2131165267 against 2131165268.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165267;
    public static final int abc_disabled_alpha_material_light = 2131165268;

    public static final int abc_dropdownitem_icon_width = 2131165269;
    public static final int abc_dropdownitem_text_padding_left = 2131165270;


    public static final int abc_dropdownitem_text_padding_right = 2131165271;
    public static final int abc_edit_text_inset_bottom_material = 2131165272;
    public static final int abc_edit_text_inset_horizontal_material = 2131165273;
    public static final int abc_edit_text_inset_top_material = 2131165274;
    public static final int abc_floating_window_z = 2131165275;
    public static final int abc_list_item_height_large_material = 2131165276;
    public static final int abc_list_item_height_material = 2131165277;
    public static final int abc_list_item_height_small_material = 2131165278;
    public static final int abc_list_item_padding_horizontal_material = 2131165279;
    public static final int abc_panel_menu_list_width = 2131165280;
    public static final int abc_progress_bar_height_material = 2131165281;

    public static final int abc_search_view_preferred_height = 2131165282;
    public static final int abc_search_view_preferred_width = 2131165283;


    public static final int abc_seekbar_track_background_height_material = 2131165284;
    public static final int abc_seekbar_track_progress_height_material = 2131165285;
    public static final int abc_select_dialog_padding_start_material = 2131165286;
    public static final int abc_switch_padding = 2131165287;
    public static final int abc_text_size_body_1_material = 2131165288;
    public static final int abc_text_size_body_2_material = 2131165289;
    public static final int abc_text_size_button_material = 2131165290;
    public static final int abc_text_size_caption_material = 2131165291;
    public static final int abc_text_size_display_1_material = 2131165292;
    public static final int abc_text_size_display_2_material = 2131165293;
    public static final int abc_text_size_display_3_material = 2131165294;
    public static final int abc_text_size_display_4_material = 2131165295;
    public static final int abc_text_size_headline_material = 2131165296;
    public static final int abc_text_size_large_material = 2131165297;
    public static final int abc_text_size_medium_material = 2131165298;
    public static final int abc_text_size_menu_header_material = 2131165299;
    public static final int abc_text_size_menu_material = 2131165300;
    public static final int abc_text_size_small_material = 2131165301;
    public static final int abc_text_size_subhead_material = 2131165302;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165303;
    public static final int abc_text_size_title_material = 2131165304;
    /**
     * This is the last and largest abc_ value; the next group does not continue straight from it.
     */
    public static final int abc_text_size_title_material_toolbar = 2131165305;

    /**
     * The compat_ group restarts at 2131165317, so the eleven values 2131165306 through 2131165316
     * belong to no constant here. The group runs unbroken through 2131165323.
     */
    public static final int compat_button_inset_horizontal_material = 2131165317;
    public static final int compat_button_inset_vertical_material = 2131165318;
    public static final int compat_button_padding_horizontal_material = 2131165319;
    public static final int compat_button_padding_vertical_material = 2131165320;
    public static final int compat_control_corner_material = 2131165321;
    public static final int compat_notification_large_icon_max_height = 2131165322;
    public static final int compat_notification_large_icon_max_width = 2131165323;
    /**
     * This is a separate constant from abc_disabled_alpha_material_dark, with a different value,
     * 2131165373 against 2131165267, so callers must use the exact name they mean. It follows 49
     * skipped values, 2131165324 through 2131165372.
     */
    public static final int disabled_alpha_material_dark = 2131165373;
    public static final int disabled_alpha_material_light = 2131165374;
    /**
     * The highlight_ and hint_ names form one run, 2131165388 through 2131165394, seven values in
     * all, after 13 skipped values that follow 2131165374.
     */
    public static final int highlight_alpha_material_colored = 2131165388;
    public static final int highlight_alpha_material_dark = 2131165389;
    public static final int highlight_alpha_material_light = 2131165390;
    public static final int hint_alpha_material_dark = 2131165391;
    public static final int hint_alpha_material_light = 2131165392;
    public static final int hint_pressed_alpha_material_dark = 2131165393;
    public static final int hint_pressed_alpha_material_light = 2131165394;
    /**
     * The notification_ run starts after 181 skipped values, 2131165395 through 2131165575, and
     * holds fifteen values ending at 2131165590.
     */
    public static final int notification_action_icon_size = 2131165576;
    public static final int notification_action_text_size = 2131165577;
    public static final int notification_big_circle_margin = 2131165578;
    public static final int notification_content_margin_start = 2131165579;
    public static final int notification_large_icon_height = 2131165580;
    public static final int notification_large_icon_width = 2131165581;
    public static final int notification_main_column_padding_top = 2131165582;
    public static final int notification_media_narrow_margin = 2131165583;
    public static final int notification_right_icon_size = 2131165584;
    public static final int notification_right_side_padding_top = 2131165585;
    public static final int notification_small_icon_background_padding = 2131165586;
    public static final int notification_small_icon_size_as_large = 2131165587;
    public static final int notification_subtext_size = 2131165588;
    public static final int notification_top_pad = 2131165589;
    public static final int notification_top_pad_large_text = 2131165590;
    /**
     * The tooltip_ run, 2131165603 through 2131165610, holds the largest values in this class and
     * comes after twelve skipped values, 2131165591 through 2131165602.
     */
    public static final int tooltip_corner_radius = 2131165603;
    public static final int tooltip_horizontal_padding = 2131165604;
    public static final int tooltip_margin = 2131165605;

    public static final int tooltip_precise_anchor_extra_offset = 2131165606;
    public static final int tooltip_precise_anchor_threshold = 2131165607;


    public static final int tooltip_vertical_padding = 2131165608;

    /**
     * non_touch precedes touch because n sorts before t, so it takes the lower value, 2131165609.
     */
    public static final int tooltip_y_offset_non_touch = 2131165609;
    public static final int tooltip_y_offset_touch = 2131165610;


}
