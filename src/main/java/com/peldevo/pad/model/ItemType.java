/*
 * Item kinds with int codes. getItemType maps 1, 2 and -1 to their constants and any other code,
 * including 3, to ARTICLE.
 */
package com.peldevo.pad.model;

public enum ItemType {

    XG_ADS(-1), ARTICLE(0), TWEET_TEXT(1), TWEET_LINK(2), ADS_ARTICLE(3);

    private int value;

    private ItemType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static ItemType getItemType(int value) {
        if (value == TWEET_TEXT.value) {
            return TWEET_TEXT;
        }
        if (value == TWEET_LINK.value) {
            return TWEET_LINK;
        }
        if (value == XG_ADS.value) {
            return XG_ADS;
        } else {
            // Since 3 also lands here, this lookup never returns ADS_ARTICLE.
            return ARTICLE;
        }
    }

}
