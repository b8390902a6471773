/*
 * News kinds with codes 0 to 3. getItemType maps 1, 2 and 3 to the Weibo constants and any other
 * value to ARTICLE.
 */
package com.peldevo.pad.model;

public enum NewsType {

    ARTICLE(0), WEIBO_TEXT(1), WEIBO_IMAGE(2), WEIBO_LINK(3);

    private int value;

    private NewsType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static NewsType getItemType(int value) {
        if (value == WEIBO_TEXT.value) {
            return WEIBO_TEXT;
        }
        if (value == WEIBO_IMAGE.value) {
            return WEIBO_IMAGE;
        }
        if (value == WEIBO_LINK.value) {
            return WEIBO_LINK;
        } else {
            // For example, 0, 7 and -1 all give ARTICLE.
            return ARTICLE;
        }
    }

}
