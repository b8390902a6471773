/*
 * Feeds an ExpandableListView with two levels: each group is one FeedbackEntry from the shared
 * list, and its children are that entry's replies. Both levels inflate the same row layout and
 * keep their views in a holder stored as the row's tag, so recycled rows are refilled rather than
 * rebuilt. Groups and replies differ in background, text color, avatar source and the reply frame
 * drawn over the avatar. addItems appends a loaded page to the list and tells the view to redraw.
 */
package com.peldevo.pad.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

import java.util.ArrayList;

public final class FeedbackAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private LayoutInflater inflater;
    /**
     * The same list object the activity passes in; addItems grows it in place, and positions index
     * straight into it.
     */
    private ArrayList groups;
    private ThemeManager theme;

    public FeedbackAdapter(Context context, ArrayList feedbackList)
    {
        this.context = context;
        this.groups = feedbackList;
        this.inflater = LayoutInflater.from(context);
        this.theme = ThemeManager.getInstance();
    }

    public Object getGroup(int groupPosition)
    {
        return getGroupItem(groupPosition);
    }

    public int getGroupCount()
    {
        return this.groups.size();
    }

    /**
     * Ids are plain positions and carry no identity, which is why hasStableIds reports false.
     */
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    public Object getChild(int groupPosition, int childPosition)
    {
        return getChildItem(groupPosition, childPosition);
    }

    public int getChildrenCount(int groupPosition)
    {
        FeedbackEntry item = getGroupItem(groupPosition);
        // A null reply list, left by a failed reply parse, counts as zero children.
        return item.replies != null ? item.replies.size() : 0;
    }

    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder = null;
        final FeedbackEntry item = getGroupItem(groupPosition);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_feedback_item_view, null);

            // Holder pattern.
            holder = new GroupViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.title = (TextView) convertView.findViewById(R.id.feedback_title);
            holder.time = (TextView) convertView.findViewById(R.id.feedback_time);
            holder.content = (TextView) convertView.findViewById(R.id.feedback_detail_content);
            convertView.setTag(holder);
        } else
        {
            // Reusing the tag assumes convertView was produced by this method, so it holds a
            // GroupViewHolder.
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The theme is applied on every bind, not only on inflation, so recycled rows pick up the
        // current theme.
        theme.applyViewBackground(convertView, R.drawable.common_background);
        theme.applyViewBackground((FrameLayout)convertView.findViewById(R.id.avatar_frame), R.drawable.common_image_forceground);
        
        // Groups show the logged-in user's own avatar, falling back to the avatar sent with the
        // entry when the account's URL is null or empty; logged-out users get the entry's avatar.
        String url = null;
        //头像url为用户自己的url
        if(AccountUtil.isLoggedIn())
        {        
            url = AccountUtil.getAvatarUrl();
            if(url==null||url.equals(""))
            {
                url = item.avatar;
            }
        }else
        {
            url = item.avatar;
        }
        
        
        // The default image is set first so a recycled row does not show the previous row's avatar
        // while the new one loads.
        holder.avatar.setImageResource(R.drawable.default_avatar);
        ImageManager.load(url,holder.avatar);
        
        
        holder.title.setText(item.username);
        // An unparsable time string leaves time at 0, and 0 is what gets formatted; e.g. "abc"
        // formats the same as "0".
        long time = 0;
        try
        {
            time = Long.parseLong(item.time);
        } catch (NumberFormatException e)
        {
        }
        holder.time.setText(TimeFormatter.formatTime(time));
        holder.content.setText(item.content);
        // Group rows use the normal content color and child rows the reply color, so the color
        // must be set on every bind.
        holder.content.setTextColor(context.getResources().getColor(R.color.feedback_content_normal));

        return convertView;
    }

    public final FeedbackEntry getGroupItem(int groupPosition)
    {
        // Casts without checking: the list must hold only FeedbackEntry objects, and an
        // out-of-range position throws.
        return (FeedbackEntry) this.groups.get(groupPosition);
    }

    private FeedbackEntry getChildItem(int groupPosition, int childPosition)
    {
        FeedbackEntry item = getGroupItem(groupPosition);
        ArrayList replies = item.replies;
        // Returns null only when the group has no replies; then getChildrenCount is 0, so the list
        // does not ask for a child here.
        return replies != null && replies.size() > 0 ? (FeedbackEntry) replies.get(childPosition) : null;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        ChildViewHolder holder = null;
        FeedbackEntry entry = getChildItem(groupPosition, childPosition);
        // When entry is null the given convertView is returned untouched, which may be null.
        if (entry != null)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.list_feedback_item_view, null);
                // Holder pattern.
                holder = new ChildViewHolder();
                holder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.avatar_frame);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.title = (TextView) convertView.findViewById(R.id.feedback_title);
                holder.time = (TextView) convertView.findViewById(R.id.feedback_time);
                holder.content = (TextView) convertView.findViewById(R.id.feedback_detail_content);
                convertView.setTag(holder);
            } else
            {
                holder = (ChildViewHolder) convertView.getTag();
            }
            theme.applyViewBackground(convertView, R.drawable.feedback_list_replybg);

            holder.avatar.setImageResource(R.drawable.default_avatar);
            ImageManager.load(entry.avatar,holder.avatar);
            holder.title.setText(entry.username);
            
            long time = 0;
            try
            {
                time = Long.parseLong(entry.time);
            } catch (NumberFormatException e)
            {
            }
            holder.time.setText(TimeFormatter.formatTime(time));
            holder.content.setText(entry.content);
            holder.content.setTextColor(context.getResources().getColor(R.color.feedback_content_reply));
            // The reply frame is set on every bind of a child row; group binding never sets this
            // foreground.
            holder.avatarFrame.setForeground(context.getResources().getDrawable(R.drawable.feedback_list_reply_frame));
        }

        return convertView;
    }

    public void addItems(ArrayList items)
    {
        groups.addAll(items);
        // notifyDataSetChanged makes the list re-query counts and views so appended groups appear;
        // expanding them is left to the caller.
        notifyDataSetChanged();
    }
}
