/*
 * Menu resource ids with type byte 0x0d, entries 0 to 4 in name order.
 */
package com.peldevo.pad;

public final class R$menu {
    public static final int main=0x7f0d0000;
    public static final int menu_detail=0x7f0d0001;
    public static final int menu_detail_mx2=0x7f0d0002;
    public static final int menu_home_grid=0x7f0d0003;
    public static final int menu_home_list=0x7f0d0004;
}
