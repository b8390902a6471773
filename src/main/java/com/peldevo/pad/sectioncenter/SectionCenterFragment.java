/*
 * Shows one section tag's groups as a list, with a header picked by the tag's section id: none for
 * two ids, a two-button rank switch for one, and a row of tag chips for every other id.
 * onCreateView reads the tag from App's list at the position given to newInstance, builds the
 * views and header, then starts SectionLoadTask, which fills sections, sectionGroups and adapter
 * and sets the list adapter. The rank buttons and the chips (through TagClickListener) refilter
 * sectionGroups and pass the result to adapter.setItems, while selectTag moves the chip highlight
 * using selectedTagIndex. A row tap either follows an ad's redirect or opens a subscription
 * preview.
 */
package com.peldevo.pad.sectioncenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.App;
import com.peldevo.pad.fragments.ThemedFragment;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionTag;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.Tag;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.widgets.WrapLineLayout2;

import java.util.ArrayList;

public final class SectionCenterFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
   
   /**
    * Package-visible fields (sectionId, sectionTag, the empty views, sections, sectionGroups,
    * adapter, listView) are read and written directly by SectionLoadTask and TagClickListener.
    */
   String sectionId;
   private String title;
   SectionTag sectionTag;
   private View emptyView;
   TextView emptyText;
   ProgressBar emptyProgress;
   /**
    * sections is the list as loaded and sectionGroups the result of mergeAdGroups on it;
    * sectionGroups stays null until a load returns a non-empty result.
    */
   ArrayList sections;
   ArrayList sectionGroups;
   private WrapLineLayout2 tagLayout;
   SubscribableGroupAdapter adapter;
   ListView listView;
   private ThemeManager themeHelper;
   private ImageView backButton;
   private TextView titleView;
   private View headerView;
   /**
    * Child index in tagLayout of the highlighted chip, where 0 is the prepended "all" chip;
    * applyTheme uses it to restyle the right chip.
    */
   private int selectedTagIndex;
   private View rootView;
   
   /**
    * The defaults keep sectionTag and sections non-null before onCreateView replaces the tag.
    */
   public SectionCenterFragment() {
      sectionTag = new SectionTag();
      sections = new ArrayList();
      themeHelper = ThemeManager.getInstance();
   }
   
   /**
    * The position goes into the arguments bundle, which the framework keeps when it recreates the
    * fragment; getPosition falls back to 0 when the key is absent.
    */
   public static SectionCenterFragment newInstance(int position) {
      SectionCenterFragment f = new SectionCenterFragment();
      Bundle b = new Bundle();
      b.putInt("position", position);
      f.setArguments(b);
      return f;
   }
   
   public int getPosition() {
      return getArguments().getInt("position", 0);
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // A null list leaves the screen through back and returns no view; an out-of-range position
      // throws from get.
      ArrayList categorys = App.getInstance().getSectionTagList();
      if (categorys == null) {
         getActivity().onBackPressed();
         return null;
      }
      sectionTag = (SectionTag) categorys.get(getPosition());
      sectionId = sectionTag.getSectionId();
      title = sectionTag.getTitle();
      rootView = inflater.inflate(R.layout.subscription_detail, container, false);
      emptyView = rootView.findViewById(R.id.empty_view);
      emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
      
      emptyProgress = (ProgressBar)emptyView.findViewById(R.id.empty_progress);
      // The empty view doubles as the loading indicator until SectionLoadTask sets an adapter or
      // swaps in the no-content text.
      emptyText.setText("加载中...");
      emptyProgress.setVisibility(View.VISIBLE);

      //navigator bar UI ini
      if (DeviceUtil.isTablet()){
         backButton = (ImageView) rootView.findViewById(R.id.left_button);
         backButton.setImageResource(R.drawable.btn_back);
         if(!DeviceUtil.isTablet()){
            backButton.setVisibility(View.GONE);
         }else{
            backButton.setOnClickListener(this);
         }

         titleView = ((TextView)rootView.findViewById(R.id.top_banner_title));
         titleView.setText(title);
      }
      listView = (ListView)rootView.findViewById(R.id.subscription_center_list);
      listView.setDividerHeight(0);
      listView.setEmptyView(emptyView);
      // Inside SubscriptionDetailActivity every list touch goes to the activity's gesture
      // detector; returning its result marks the touch consumed when the detector handles it.
      if (getActivity() instanceof SubscriptionDetailActivity) {
         final SubscriptionDetailActivity activity = (SubscriptionDetailActivity)getActivity();
         listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               return activity.gestureDetector.onTouchEvent(event);
            }
         });
      }
      
      // These two ids get no header, so headerView stays null and nothing is added to the list.
      if ("52968".equals(sectionId) || "111023".equals(sectionId)) {
         
      } else if ("11416".equals(sectionId)) {
         headerView = LayoutInflater.from(getActivity()).inflate(R.layout.sub_scription_center_top_header, null);
         RadioGroup rankBanner = (RadioGroup) headerView.findViewById(R.id.rank_banner);
         rankBanner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @SuppressWarnings("unchecked")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               ArrayList currentItems;
               // Each rank button keeps only the groups from sectionGroups carrying that button's
               // tag id and replaces the adapter's items; any other checked id changes nothing.
               switch (checkedId) {
               case R.id.btn_all_rank:
                  FlurryHelper.logEventResourceParam(R.string.subscription_page_event, R.string.subscription_page_rank, R.string.subscription_rank_total);
                  currentItems = new ArrayList();
                  for (int i = 0; i< sectionGroups.size(); i++) {
                     SectionGroup item = (SectionGroup)sectionGroups.get(i);
                     if ("131170".equals(item.getTagId())) {
                       currentItems.add(item); 
                     }
                  }
                  adapter.setItems(currentItems);
                  break;
               case R.id.btn_new_rank:
                  FlurryHelper.logEventResourceParam(R.string.subscription_page_event, R.string.subscription_page_rank, R.string.subscription_rank_new);
                  currentItems = new ArrayList();
                  for (int i = 0; i< sectionGroups.size(); i++) {
                     SectionGroup item = (SectionGroup)sectionGroups.get(i);
                     if ("131169".equals(item.getTagId())) {
                       currentItems.add(item); 
                     }
                  }
                  adapter.setItems(currentItems);
                  break;
               default:
                  break;
               }
            }
         });
      } else {
         headerView = LayoutInflater.from(getActivity()).inflate(R.layout.sub_scription_center_tag_header, null);
         tagLayout = (WrapLineLayout2) headerView.findViewById(R.id.tag_layout);
         // Logs the "all" view for this section at creation, the same call TagClickListener makes
         // when the "all" chip is tapped.
         BehaviorCollector.recordTagClick(sectionId, "100");
         
         // The clone is a shallow copy, so prepending the "all" entry leaves the tag's own list
         // unchanged.
         ArrayList tags = (ArrayList)sectionTag.getTagList().clone();
         // With no sub-tags no chip is created, tagLayout stays empty and selectTag is never
         // called.
         if (tags.size() > 0) {
            Tag tag = new Tag();
            tag.setTagId("0");
            tag.setTagName("全部");
            tags.add(0, tag);
            for (int i = 0; i < tags.size(); i++) {
               final String tagName = ((Tag)tags.get(i)).getTagName();
               final String tagId = ((Tag)tags.get(i)).getTagId();
               LinearLayout tagItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                     R.layout.tagword_item, null);
               TextView textView = (TextView) tagItem.findViewById(R.id.tag_item_btn);
               themeHelper.applyBackground(textView, R.drawable.tag_item_background);
               themeHelper.applyTextColor(textView, R.color.keyword_color);
               textView.setText(tagName);
               // Chips are added in order, so i equals the chip's child index in tagLayout, which
               // selectTag uses to find it.
               textView.setOnClickListener(new TagClickListener(this, tagId, tagName, i));
               tagLayout.addView(tagItem);
               // The "all" entry starts selected. selectedTagIndex is set to 0, so the previous and
               // the new view are the same child.
               if (i == 0) {
                  selectedTagIndex = 0;
                  selectTag(i, tagName);
               }
            }
         }
         
      }
      // The header is added before SectionLoadTask sets the adapter, which older ListView versions
      // require, and is not selectable, so taps on it never reach onItemClick.
      if (headerView != null) {
         listView.addHeaderView(headerView, null, false);
      }

      listView.setOnItemClickListener(this);

      // Started only after listView and the empty views exist, because the task's onPostExecute
      // writes to them.
      TaskExecutor.execute(new SectionLoadTask(this), new String[0]);

      return rootView;
   }

   /**
    * Redraws the rows from the adapter's current data on return; adapter is null until the first
    * load succeeds.
    */
   @Override
   public void onResume() {
      super.onResume();
      if (adapter != null) {
         adapter.notifyDataSetChanged();
      }
   }
   
   /**
    * Restyles the previously highlighted chip as normal and the chip at index as highlighted,
    * giving both the same vertical padding and zero horizontal padding. On tablets the title
    * becomes the section title, the bullet string, then the chip text. tagLayout must hold a child
    * at both selectedTagIndex and index.
    */
   void selectTag(int index, String text) {
      int paddingV = getActivity().getResources()
            .getDimensionPixelSize(R.dimen.subscription_keyword_padding_v);
      TextView previousView = (TextView) tagLayout.getChildAt(selectedTagIndex).findViewById(R.id.tag_item_btn);
      previousView.setPadding(0, paddingV, 0, paddingV);
      selectedTagIndex = index;
      TextView textView = (TextView) tagLayout.getChildAt(selectedTagIndex).findViewById(R.id.tag_item_btn);
      textView.setPadding(0, paddingV, 0, paddingV);
      if (titleView != null) {
         titleView.setText(title + getResources().getString(R.string.bullet) + text);
      }
      // The previous chip is styled first, so when index equals selectedTagIndex (the initial call
      // with 0 and 0) the highlighted style is applied last and wins.
      themeHelper.applyBackground(previousView, R.drawable.tag_item_background);
      themeHelper.applyTextColor(previousView, R.color.keyword_color);
      themeHelper.applyBackground(textView, R.drawable.tag_item_background_pressed);
      themeHelper.applyTextColor(textView, R.color.green_color);
   }
   
   @Override
   public void applyTheme() {
      super.applyTheme();
      themeHelper.applyBackground(rootView, R.drawable.background);
      themeHelper.applyBackground(emptyView, R.drawable.background);
      themeHelper.applyTextColor(emptyText, R.color.green_color);
      if (backButton != null) {
         themeHelper.applyBackground(backButton, R.drawable.btn_back);
      }
      if (headerView != null) {
         RadioGroup rankBanner = (RadioGroup) headerView.findViewById(R.id.rank_banner);
         themeHelper.applyBackground(rankBanner, R.drawable.tag_bg);
         themeHelper.applyBackground(headerView.findViewById(R.id.btn_all_rank), 
               R.drawable.tag_tab_all_indicator);
         themeHelper.applyBackground(headerView.findViewById(R.id.btn_new_rank), 
               R.drawable.tag_tab_new_indicator);
         themeHelper.applyBackground(headerView, R.drawable.shadow_bottom_background);
      }
      if (tagLayout != null) {
         // Mirrors selectTag's two styles so a theme change keeps the current chip highlighted.
         for (int i = 0; i < tagLayout.getChildCount(); i++) {
            TextView textView = (TextView) ((LinearLayout)tagLayout.getChildAt(i)).findViewById(R.id.tag_item_btn);
            if (i != selectedTagIndex) {
               themeHelper.applyBackground(textView, R.drawable.tag_item_background);
               themeHelper.applyTextColor(textView, R.color.keyword_color);
            } else {
               themeHelper.applyBackground(textView, R.drawable.tag_item_background_pressed);
               themeHelper.applyTextColor(textView, R.color.green_color);
            }
         }
      }
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      // List positions count the header rows, so with one header a tap at position 3 maps to
      // adapter item 2.
      position = position - listView.getHeaderViewsCount();
      SectionGroup item = (SectionGroup) adapter.getItem(position);
      
      // The tapped group is stored in App before navigating so the next screen can read it.
      App.getInstance().setCurrentSectionGroup(item);
      //ad
      boolean isFromAd = item.isFromAd();
      int redirect_type = item.getRedirect_type();
      String redirect_url = item.getRedirect_url();
      
      if (isFromAd) {
         // The ad's click URL is sent before any redirect is followed.
         Advertisement.sendUrl(item.getList_click());
         //0-浏览器   1-WEBVIEW   2-频道   3-新闻
         if (redirect_type == 0) {
            ActivityNavigator.openLink(redirect_url, "", true, getActivity());
         } else if (redirect_type == 1) {
            ActivityNavigator.openLink(redirect_url, "", false, getActivity());
         } else if (redirect_type == 2) {
            // A channel redirect is "<id>_<type>", for example "123_4" gives section id "123" and
            // SectionType for 4; any other number of parts, or a type that fails to parse, leads
            // to no navigation.
            String[] sections = redirect_url.split("_");
            if (sections != null && sections.length == 2) {
               try {
                  Section section = new Section();
                  section.setId(sections[0]);
                  section.setSectionType(SectionType.getSectionType(Integer.valueOf(sections[1])));
                  App.getInstance().setCurrentSection(section);
                  ActivityNavigator.openItemList(getActivity());
               } catch (Exception e) {
                  //DO NOTHING
               }
            } 
         } else if (redirect_type == 3) {
            // Type 3 opens the detail from either host (SubscriptionDetailActivity, or the tablet
            // SubscriptionCenterActivity).
            App.getInstance().setCurrentItemListPosition(position);
            ActivityNavigator.openDetailFromList((BaseActivity) getActivity(), position);
         }
      } else {
         // Groups with an image record a focus event and open the preview in "image" mode; others
         // open it in "center" mode, and both pass this fragment's sectionId.
         if (!TextUtils.isEmpty(item.getImage())) {
            BehaviorCollector.recordSectionFocus(item.getSectionType().getValue()+"", item.getSectionId());
            ActivityNavigator.openSubscriptionPreview(getActivity(), "image", sectionId);
         } else {
            ActivityNavigator.openSubscriptionPreview(getActivity(), "center", sectionId);
         }
      }
   }

   /**
    * Only the tablet back button registers this listener, and it behaves like a back press.
    */
   @Override
   public void onClick(View v) {
      switch(v.getId()) {
         case R.id.left_button:
            getActivity().onBackPressed();
            break;
      }
   }
}
