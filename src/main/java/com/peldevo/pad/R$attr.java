/*
 * Lists the int ids of fifty-seven attribute resources, 0x7f010000 through 0x7f010038 with none
 * skipped, sorted here by name rather than by id. A styled-attribute lookup such as
 * obtainStyledAttributes expects ids like these and returns whatever a layout or style set for
 * each one. As with any static final int constant, callers compiled against an older value keep
 * that value until they are rebuilt.
 */
package com.peldevo.pad;

public final class R$attr {
    /**
     * activeColor (0x7f010009) and inactiveColor (0x7f01000a) are separate attributes, so a layout
     * that sets one leaves the other unset.
     */
    public static final int activeColor=0x7f010009;
    public static final int activeType=0x7f01000f;
    public static final int adapterViewBackground=0x7f010004;
    public static final int behindOffset=0x7f01001e;
    public static final int behindScrollScale=0x7f010020;
    public static final int behindWidth=0x7f01001f;
    public static final int centered=0x7f01000c;
    public static final int checkAll=0x7f010002;
    public static final int clipPadding=0x7f010011;
    public static final int customTypeface=0x7f01001a;
    public static final int dragndrop_background=0x7f010037;
    public static final int expanded_height=0x7f010035;
    public static final int fadeDegree=0x7f010026;
    public static final int fadeEnabled=0x7f010025;
    public static final int fadeOut=0x7f01000d;
    public static final int footerColor=0x7f010018;
    public static final int footerLineHeight=0x7f010017;
    public static final int footerTriangleHeight=0x7f010019;
    public static final int grabber=0x7f010036;
    public static final int hasStickyHeaders=0x7f010000;
    public static final int headerBackground=0x7f010005;
    public static final int headerTextColor=0x7f010006;
    public static final int inactiveColor=0x7f01000a;
    public static final int inactiveType=0x7f01000e;
    public static final int isDrawingListUnderStickyHeader=0x7f010001;
    /**
     * mode (0x7f010007) and mode1 (0x7f01001b) are distinct attributes. The digit is part of the
     * name, so code that reads one never sees a value given for the other.
     */
    public static final int mode=0x7f010007;
    public static final int mode1=0x7f01001b;
    public static final int normal_height=0x7f010034;
    /**
     * The eleven psts-prefixed attributes form one unbroken id block from 0x7f010029 to
     * 0x7f010033. It runs from pstsIndicatorColor to pstsTextAllCaps, although the attributes
     * appear here in name order rather than id order.
     */
    public static final int pstsDividerColor=0x7f01002b;
    public static final int pstsDividerPadding=0x7f01002e;
    public static final int pstsIndicatorColor=0x7f010029;
    public static final int pstsIndicatorHeight=0x7f01002c;
    public static final int pstsScrollOffset=0x7f010030;
    public static final int pstsShouldExpand=0x7f010032;
    public static final int pstsTabBackground=0x7f010031;
    public static final int pstsTabPaddingLeftRight=0x7f01002f;
    public static final int pstsTextAllCaps=0x7f010033;
    public static final int pstsUnderlineColor=0x7f01002a;
    public static final int pstsUnderlineHeight=0x7f01002d;
    public static final int radius=0x7f01000b;
    public static final int remove_mode=0x7f010038;
    public static final int selectedBold=0x7f010013;
    public static final int selectedColor=0x7f010012;
    public static final int selectedSize=0x7f010014;
    public static final int selectorDrawable=0x7f010028;
    public static final int selectorEnabled=0x7f010027;
    public static final int separator=0x7f010003;
    public static final int shadowDrawable=0x7f010023;
    public static final int shadowWidth=0x7f010024;
    public static final int sidebuffer=0x7f010008;
    public static final int textColor=0x7f010015;
    public static final int textSize=0x7f010016;
    public static final int titlePadding=0x7f010010;
    /**
     * touchModeAbove and touchModeBehind are neighbours at 0x7f010021 and 0x7f010022, and
     * viewAbove and viewBehind are neighbours at 0x7f01001c and 0x7f01001d.
     */
    public static final int touchModeAbove=0x7f010021;
    public static final int touchModeBehind=0x7f010022;
    public static final int viewAbove=0x7f01001c;
    public static final int viewBehind=0x7f01001d;
}
