/*
 * Holds attribute id arrays for five styleables, each with index constants that name a position in
 * that array. Each index is read against its own array: Gallery_spacing is 2, so it picks the
 * third entry of Gallery. Within each styleable the indices are distinct and together cover every
 * position from 0 to the array length minus one.
 */
package unnamed;

public final class StyleableIds
{
    public static final class Styleable
    {
        /**
         * Has a single entry, so AbsSpinner_entries is 0.
         */
        public final static int[] AbsSpinner = { 2130771996 };
        public static final int AbsSpinner_entries = 0;
        public final static int[] Gallery = { 2130771997, 2130771999, 2130772000, 2130772001 };
        public static final int Gallery_animationDuration = 1;
        public static final int Gallery_gravity = 0;
        public static final int Gallery_spacing = 2;
        public static final int Gallery_unselectedAlpha = 3;
        /**
         * Has seventeen entries. The index constants are not declared in array order, e.g.
         * custom_lable is 0 and custom_text_gravity is 16.
         */
        public final static int[] custom = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
                2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
                2130771982, 2130771983, 2130771984 };
        public static final int custom_clear = 11;
        public static final int custom_errNote = 1;
        public static final int custom_hit = 2;
        public static final int custom_input_typed = 3;
        public static final int custom_left_btn_bg = 15;
        public static final int custom_length = 4;
        public static final int custom_lable = 0;
        public static final int custom_nomal_bg = 5;
        public static final int custom_right_btn = 12;
        public static final int custom_right_btn1 = 9;
        public static final int custom_right_btn_bg = 14;
        public static final int custom_right_btn_bg_txt = 7;
        public static final int custom_right_btn_text = 13;
        public static final int custom_right_image_btn = 8;
        public static final int custom_select_bg = 6;
        public static final int custom_text_gravity = 16;
        public static final int custom_visibility = 10;
        /**
         * Has six entries, indexed 0 to 5 by the title_ constants.
         */
        public final static int[] title = { 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990 };
        public static final int title_rightNote = 1;
        public static final int title_title = 0;
        public static final int title_title_back = 5;
        public static final int title_title_left_btn_bg = 4;
        public static final int title_title_right_btn_bg = 2;
        public static final int title_title_right_left_btn_bg = 3;
        /**
         * Has five entries, indexed 0 to 4 by the titletop_ constants.
         */
        public final static int[] titletop = { 2130771991, 2130771992, 2130771993, 2130771994, 2130771995 };
        public static final int titletop_left_bg = 1;
        public static final int titletop_left_text = 3;
        public static final int titletop_right_bg = 2;
        public static final int titletop_right_text = 4;
        public static final int titletop_title_text = 0;
    }
}
