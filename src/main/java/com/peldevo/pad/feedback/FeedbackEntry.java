/*
 * One feedback post or reply; replies holds nested entries and is null for replies.
 */
package com.peldevo.pad.feedback;

import java.util.ArrayList;

public final class FeedbackEntry
{
    String id;
    String userId;
    String username;
    String content;
    String time;
    String avatar;
    ArrayList replies;
}
