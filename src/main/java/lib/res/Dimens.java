/*
 * Holds int constants named after dimension resources, with no methods and no mutable state;
 * callers use the values as opaque identifiers and pass them where a resource ID is expected.
 */
package lib.res;

/**
 * Declared final, so it cannot be subclassed. Every field is a static final int with a literal
 * value, which makes it a compile-time constant that Java copies into each class reading it. A
 * changed value here reaches those classes only after they are recompiled too, so a value should
 * change only together with its callers.
 */
public final class Dimens {
    public static final int compat_button_inset_horizontal_material = 2131099730;
    public static final int compat_button_inset_vertical_material = 2131099731;
    public static final int compat_button_padding_horizontal_material = 2131099732;
    public static final int compat_button_padding_vertical_material = 2131099733;
    public static final int compat_control_corner_material = 2131099734;
    public static final int compat_notification_large_icon_max_height = 2131099735;
    public static final int compat_notification_large_icon_max_width = 2131099736;
    public static final int fastscroll_default_thickness = 2131099740;
    public static final int fastscroll_margin = 2131099741;
    public static final int fastscroll_minimum_range = 2131099742;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099750;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131099751;
    public static final int item_touch_helper_swipe_escape_velocity = 2131099752;
    public static final int notification_action_icon_size = 2131099755;
    public static final int notification_action_text_size = 2131099756;
    public static final int notification_big_circle_margin = 2131099757;
    public static final int notification_content_margin_start = 2131099758;
    public static final int notification_large_icon_height = 2131099759;
    public static final int notification_large_icon_width = 2131099760;
    public static final int notification_main_column_padding_top = 2131099761;
    public static final int notification_media_narrow_margin = 2131099762;
    public static final int notification_right_icon_size = 2131099763;
    public static final int notification_right_side_padding_top = 2131099764;
    public static final int notification_small_icon_background_padding = 2131099765;
    public static final int notification_small_icon_size_as_large = 2131099766;
    public static final int notification_subtext_size = 2131099767;
    public static final int notification_top_pad = 2131099768;
    public static final int notification_top_pad_large_text = 2131099769;
}
