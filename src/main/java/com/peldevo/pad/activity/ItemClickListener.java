/*
 * Handles taps on an item in a list or grid by opening the matching screen through
 * ActivityNavigator. Ad items first report their click URL, then act on their redirect type: 0 and
 * 1 open the redirect address as a link with the flag true or false, 2 jumps to another section's
 * item list, and 3 opens the detail screen at the ad's position in the current section data; other
 * types do nothing more. Non-ad items open the detail screen at their own list position. That
 * happens through a bundle when the host is an ItemGridActivity, and otherwise through the
 * favorites path after storing the current section and its data in App.
 */
package com.peldevo.pad.activity;

import android.os.Bundle;
import android.view.View;

import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;

public final class ItemClickListener implements View.OnClickListener{
	
	private Item item;
	
	private BaseActivity activity;
	
	public ItemClickListener(Item item, BaseActivity activity) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		
		SectionData data = App.getInstance().getCurrentSectionData();
		int i = item.getAd_redirect_type();
		String address = item.getAd_redirect_address();
		String title = item.getArticleTitle();
		if(item.getItemType() == ItemType.ADS_ARTICLE)
		{
			Advertisement.sendUrl(item.getList_click());
			if(i == 0)
			{
				ActivityNavigator.openLink(address, title, true, this.activity);
			}
			else if(i == 1)
			{
				ActivityNavigator.openLink(address, title, false, this.activity);
			}
			else if(i == 2)
			{
				// address has the form "<sectionId>_<sectionType>"
				String[] temp = address.split("_");
				// A malformed address such as "12" or "1_2_3" is dropped silently; "12_3" becomes
				// section "12" with type code 3, and a non-numeric type code is swallowed by the
				// catch below.
				if(temp == null || temp.length != 2) return;

				try
				{
					String sectionId = temp[0];
					String sectionType = temp[1];
					Section sec = new Section();
					sec.setId(sectionId);
					sec.setSectionType(SectionType.getSectionType(Integer.valueOf(sectionType)));
					App.getInstance().setCurrentSection(sec);
					ActivityNavigator.openItemList(this.activity);

				}
				catch(Exception exception)
				{
				}
			}
			else if(i == 3)
			{
				int position = data.getItems().indexOf(item);
				App.getInstance().setCurrentItemListPosition(position);
				ActivityNavigator.openDetailFromList(this.activity, position);
			}
		}
		else
		{
			int position = data.getItems().indexOf(item);
			if (this.activity instanceof ItemGridActivity) {
	        	ItemGridActivity activity = (ItemGridActivity) this.activity;
	        	Bundle data1 = new Bundle();
	        	data1.putInt("item_position", position);
	        	data1.putString("from_source", "from_item_grid");
	        	ActivityNavigator.openDetail(data1 , activity);
	        }
	        else{
	        	App app = App.getInstance();
				app.setCurrentSection(App.getInstance().getCurrentSection());
				app.setCurrentSectionData(data);
				ActivityNavigator.openDetailFromFavorites(this.activity, position , false);
	        }
		}			
		
	}

}
