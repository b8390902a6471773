/*
 * Holds the int ids of twenty-three array resources, 0x7f090000 through 0x7f090016 with no gap.
 * The order of the ids does not follow the alphabetical order of the names, so an id cannot be
 * worked out from a name's place in this list.
 */
package com.peldevo.pad;

public final class R$array {
    public static final int article_num_value=0x7f09000d;
    public static final int email_list=0x7f090016;
    public static final int font_size_array=0x7f090009;
    public static final int font_size_values=0x7f09000c;
    public static final int font_type=0x7f090011;
    public static final int font_type_value=0x7f090012;
    public static final int image_oper=0x7f090006;
    public static final int image_source=0x7f090005;
    public static final int item_mode=0x7f090007;
    public static final int item_mode_value=0x7f090008;
    public static final int lock_screen=0x7f09000a;
    public static final int lock_screen_value=0x7f09000b;
    /**
     * page_direction has the lowest id in this class, and page_direction_value follows it at
     * 0x7f090001. Other name pairs sit further apart: font_size_array and font_size_values are
     * three apart, at 0x7f090009 and 0x7f09000c.
     */
    public static final int page_direction=0x7f090000;
    public static final int page_direction_value=0x7f090001;
    public static final int paging_method_entries=0x7f090014;
    public static final int paging_method_values=0x7f090015;
    public static final int read_mode_type=0x7f09000f;
    public static final int read_mode_type_value=0x7f090010;
    public static final int section_auto_refresh_type=0x7f09000e;
    public static final int section_auto_refresh_type_value=0x7f090013;
    public static final int section_long=0x7f090002;
    public static final int section_long_without_move=0x7f090004;
    public static final int section_long_without_remove=0x7f090003;
}
