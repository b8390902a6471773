/*
 * Maps each animation resource name to the int id that Android's resource system uses to look it
 * up. The thirty ids run without a gap from 0x7f040000 to 0x7f04001d, in the same alphabetical
 * order as the names, so each name's id is its position in the list. A caller holds only the
 * number, not the animation, and has to load it through the platform's resources before it can use
 * it.
 */
package com.peldevo.pad;

public final class R$anim {
    /**
     * These are static final ints with constant initialisers, so the compiler inlines each value
     * into every class that reads it. A changed id therefore reaches only the callers that are
     * recompiled; the others keep using the old number.
     */
    public static final int alpha_enter=0x7f040000;
    public static final int alpha_exit=0x7f040001;
    public static final int del_done=0x7f040002;
    public static final int detail_bottom_panel_enter=0x7f040003;
    public static final int detail_bottom_panel_exit=0x7f040004;
    public static final int detail_top_panel_enter=0x7f040005;
    public static final int detail_top_panel_exit=0x7f040006;
    public static final int down_scale=0x7f040007;
    public static final int front_scale=0x7f040008;
    public static final int more_in=0x7f040009;
    public static final int more_out=0x7f04000a;
    public static final int panel_enter=0x7f04000b;
    public static final int panel_exit=0x7f04000c;
    public static final int push_down_in=0x7f04000d;
    public static final int push_down_out=0x7f04000e;
    public static final int push_left_in_highspeed=0x7f04000f;
    public static final int push_left_out_highspeed=0x7f040010;
    public static final int push_right_in_highspeed=0x7f040011;
    public static final int push_right_out_highspeed=0x7f040012;
    public static final int push_up_in=0x7f040013;
    public static final int push_up_out=0x7f040014;
    public static final int section_item_hide=0x7f040015;
    public static final int side_left_in=0x7f040016;
    public static final int side_left_out=0x7f040017;
    public static final int side_right_in=0x7f040018;
    public static final int side_right_out=0x7f040019;
    public static final int stay=0x7f04001a;
    public static final int top_panel_enter=0x7f04001b;
    public static final int top_panel_exit=0x7f04001c;
    public static final int up_scale=0x7f04001d;
}
