/*
 * Builds the lists of share targets the app offers and records which of them the user has switched
 * on. ShareType lists every target with a display name and a numeric value. The static factories
 * walk that fixed display order and drop targets that isAllowToShow hides for the calling screen's
 * TYPE_* code. Each remaining target is wrapped by initShareChannels and marked on, either from
 * the semicolon-joined enum names stored under the "can_share_channel" preference or from whether
 * an account is bound. setDefaultShareChannels and saveTargetShareChannelStatus write that
 * preference, and getTurnOnChannels reads it.
 */
package com.peldevo.pad.model;

import android.content.Context;
import android.text.TextUtils;

import com.peldevo.pad.R;
import com.peldevo.pad.base.App;
import com.peldevo.pad.huaban.HuaBanHelper;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.SectionAuth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ShareChannel implements Serializable
{
	public static final int TYPE_ARTICAL = 1;
	public static final int TYPE_TWEET = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_ACCOUNT_MGR = 4;
	/**
	 * Its meaning depends on the factory that built the object: membership in the stored on-list
	 * for getAllShareChannels and getTurnOnShareChannelsByType, account binding for
	 * getAllBoundChannels.
	 */
	public boolean isChannelOn = false;
	/**
	 * Set by initShareChannels only for SINA_WEIBO, QQ_WEIBO, PELDEVO_SHEQU, RENREN and QQ_ZONE,
	 * and left null for every other type.
	 */
	public Section section;
	public ShareType shareType;

	public enum ShareType
	{
		/**
		 * The int values are distinct but not in declaration order (QQ is 19, QQ_ZONE 20). NULL
		 * with -1 has an icon case in getTargetShareTypeIcon but is never put into either type
		 * list.
		 */
		SINA_WEIBO("新浪微博", 1), QQ_WEIBO("腾讯微博", 2), PELDEVO_SHEQU("阅读社区", 3), WEIXIN_TIMELINE("微信朋友圈", 4), RENREN("人人网", 5), WEIXIN("微信", 6), QQ("QQ好友", 19), QQ_ZONE("QQ空间", 20), YIXIN("易信", 7), YIXIN_TIMELINE("易信朋友圈", 8), EVERNOTE("印象笔记", 9), EVERNOTE_INTERNATIONAL(
				"Evernote International", 10), YOUDAO_NOTE("有道云笔记", 11), DOUBAN_BROADCAST("豆瓣广播", 12), HUABAN("花瓣网", 13), INSTAPAPER("Instapaper", 14), POCKET("Pocket", 15), MULTI_SNS("多帐号分享", 16), EMAIL("全文分享", 17), SYSTEM_SHARE("系统分享", 18), NULL("添加",
				-1);

		private final String name;
		private final int value;

		private ShareType(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public final String getName() {
			return this.name;
		}

		public final int getValue() {
			return this.value;
		}

		/**
		 * Returns a new list on each call, holding 20 of the 21 constants (all but NULL) in
		 * display order. Every list factory below iterates it, so reordering here reorders what
		 * the user sees.
		 */
		public static ArrayList getAllShareTypes()
		{
			ArrayList ret = new ArrayList();
			ret.add(SINA_WEIBO);
			ret.add(WEIXIN);
			ret.add(WEIXIN_TIMELINE);
			ret.add(QQ);
			ret.add(QQ_ZONE);
			ret.add(QQ_WEIBO);
			ret.add(YOUDAO_NOTE);
			ret.add(RENREN);
			ret.add(YIXIN);
			ret.add(YIXIN_TIMELINE);
			ret.add(EMAIL);
			ret.add(EVERNOTE);
			ret.add(EVERNOTE_INTERNATIONAL);
			ret.add(POCKET);
			ret.add(PELDEVO_SHEQU);
			ret.add(MULTI_SNS);
			ret.add(DOUBAN_BROADCAST);
			ret.add(SYSTEM_SHARE);
			ret.add(HUABAN);
			ret.add(INSTAPAPER);
			return ret;
		}

		/**
		 * The six types that setDefaultShareChannels writes as the initial on-list.
		 */
		public static ArrayList getDefaultShareTypes() {
			ArrayList ret = new ArrayList();
			ret.add(SINA_WEIBO);
			ret.add(WEIXIN);
			ret.add(WEIXIN_TIMELINE);
			ret.add(QQ_ZONE);
			ret.add(QQ_WEIBO);
			ret.add(EMAIL);

			return ret;
		}
	}

	/**
	 * Returns every target visible for fromType, each flagged on when its enum name is in the
	 * stored on-list. Targets that are off stay in the result, unlike in
	 * getTurnOnShareChannelsByType.
	 */
	public static ArrayList getAllShareChannels(int fromType)
	{
		ArrayList allChannels = new ArrayList();
		ArrayList allShareTypes = ShareType.getAllShareTypes();
		HashSet onList = getTurnOnChannels();
		Iterator iter = allShareTypes.iterator();
		while (iter.hasNext())
		{
			ShareType shareType = (ShareType) iter.next();
			if (!isAllowToShow(shareType, fromType)) {
				continue;
			}
			ShareChannel sc = initShareChannels(shareType);
			// ShareType does not override toString, so this is the constant name, the same form
			// the preference stores.
			sc.isChannelOn = onList.contains(String.valueOf(shareType.toString()));
			allChannels.add(sc);
		}
		return allChannels;
	}

	/**
	 * Returns the same visible targets, but isChannelOn reports whether an account is bound; the
	 * stored on-list is not read.
	 */
	public static ArrayList getAllBoundChannels(int fromType)
	{
		ArrayList allChannels = new ArrayList();
		ArrayList allShareTypes = ShareType.getAllShareTypes();
		Iterator iter = allShareTypes.iterator();
		while (iter.hasNext())
		{
			ShareType shareType = (ShareType) iter.next();
			if (!isAllowToShow(shareType, fromType)) {
				continue;
			}
			ShareChannel sc = initShareChannels(shareType);

			sc.isChannelOn = isBoundToSystem(sc);
			allChannels.add(sc);
		}
		return allChannels;
	}

	/**
	 * Keeps only targets that are both on and visible for fromType, in getAllShareTypes order; an
	 * empty preference gives an empty list.
	 */
	public static ArrayList getTurnOnShareChannelsByType(Context context, int fromType)
	{
		ArrayList allChannels = new ArrayList();
		ArrayList allShareTypes = ShareType.getAllShareTypes();
		HashSet onList = getTurnOnChannels();
		Iterator iter = allShareTypes.iterator();
		while (iter.hasNext())
		{
			ShareType shareType = (ShareType) iter.next();
			ShareChannel sc = initShareChannels(shareType);

			sc.isChannelOn = onList.contains(String.valueOf(shareType.toString()));
			if ((sc.isChannelOn) && (isAllowToShow(shareType, fromType))) {
				allChannels.add(sc);
			}
		}
		return allChannels;
	}

	/**
	 * Asks the matching auth helper for each type. Types with no case here, such as WEIXIN, QQ,
	 * EMAIL or SYSTEM_SHARE, fall to default and report false.
	 */
	public static boolean isBoundToSystem(ShareChannel sc)
	{
		boolean ret = false;
		switch (sc.shareType)
		{
		case SINA_WEIBO:
			ret = SectionAuth.isSinaBound();
			break;
		case QQ_WEIBO:
			ret = SectionAuth.isQqBound();
			break;
		case PELDEVO_SHEQU:
			ret = AccountUtil.isLoggedIn();
			break;
		case RENREN:
			ret = SectionAuth.isRenrenBound();
			break;
		case QQ_ZONE:
			ret = SectionAuth.isTencentBound();
			break;
		case EVERNOTE:
			ret = SectionAuth.isEvernoteBound();
			break;
		case EVERNOTE_INTERNATIONAL:
			ret = SectionAuth.isEvernoteInternationalBound();
			break;
		case YOUDAO_NOTE:
			ret = SectionAuth.isYoudaoBound();
			break;
		case DOUBAN_BROADCAST:
			ret = SectionAuth.isDoubanBound();
			break;
		case HUABAN:
			ret = HuaBanHelper.isLoggedIn();
			break;
		case INSTAPAPER:
			ret = SectionAuth.isInstapaperBound();
			break;
		case POCKET:
			ret = SectionAuth.isPocketBound();
			break;
		default:
		}
		return ret;
	}

	// fromType is one of the TYPE_* constants of this class
	private static boolean isAllowToShow(ShareType type, int fromType)
	{
		// Starts true, so types without a case (SINA_WEIBO, QQ_WEIBO, PELDEVO_SHEQU, RENREN,
		// DOUBAN_BROADCAST, NULL) show for every fromType. The literals 1, 3 and 4 equal
		// TYPE_ARTICAL, TYPE_IMAGE and TYPE_ACCOUNT_MGR.
		boolean val = true;
		switch (type)
		{
		case WEIXIN_TIMELINE:
			if (fromType != 4) {
				val = true;
			} else {
				val = false;
			}
			break;
		case WEIXIN:
			if (fromType != 4) {
				val = true;
			} else {
				val = false;
			}
			break;
		case QQ:
			// Example: fromType 3 or 4 hides QQ, while 1 and 2 show it.
			if ((fromType != 4) && (fromType != 3)) {
				val = true;
			} else {
				val = false;
			}
			break;
		case QQ_ZONE:
			if (fromType != 3) {
				val = true;
			} else {
				val = false;
			}
			break;
		case YIXIN:
			if (fromType != 4) {
				val = true;
			} else {
				val = false;
			}
			break;
		case YIXIN_TIMELINE:
			if (fromType != 4) {
				val = true;
			} else {
				val = false;
			}
			break;
		case EVERNOTE:
			if (fromType != 3) {
				val = true;
			} else {
				val = false;
			}
			break;
		case EVERNOTE_INTERNATIONAL:
			if (fromType != 3) {
				val = true;
			} else {
				val = false;
			}
			break;
		case YOUDAO_NOTE:
			if (fromType != 3) {
				val = true;
			} else {
				val = false;
			}
			break;
		// HUABAN reverses the usual pattern: it is shown only for 3 and 4, so fromType 1 or 2
		// hides it.
		case HUABAN:
			if ((fromType == 3) || (fromType == 4)) {
				val = true;
			} else {
				val = false;
			}
			break;
		// INSTAPAPER and POCKET show only for 1 and 4; with fromType 2 or 3 both are hidden.
		case INSTAPAPER:
			if ((fromType == 1) || (fromType == 4)) {
				val = true;
			} else {
				val = false;
			}
			break;
		case POCKET:
			if ((fromType == 1) || (fromType == 4)) {
				val = true;
			} else {
				val = false;
			}
			break;
		case MULTI_SNS:
			if (fromType != 4) {
				val = true;
			} else {
				val = false;
			}
			break;
		case EMAIL:
			// EMAIL and SYSTEM_SHARE appear only for fromType 1 and 2.
			if ((fromType != 3) && (fromType != 4)) {
				val = true;
			} else {
				val = false;
			}
			break;
		case SYSTEM_SHARE:
			if ((fromType != 3) && (fromType != 4)) {
				val = true;
			} else {
				val = false;
			}
			break;
		default:
		}
		return val;
	}

	/**
	 * Flips the channel's membership in the stored on-list rather than copying
	 * channel.isChannelOn, then rewrites the whole preference. Example: with SINA_WEIBO;EMAIL;
	 * stored and channel EMAIL, the result is SINA_WEIBO;. Calling twice restores the original
	 * set, though HashSet iteration may change the saved order.
	 */
	public static void saveTargetShareChannelStatus(Context context, ShareChannel channel)
	{
		HashSet onList = getTurnOnChannels();
		StringBuilder save = new StringBuilder("");
		if (onList.contains(channel.shareType.toString())) {
			onList.remove(channel.shareType.toString());
		} else {
			onList.add(channel.shareType.toString());
		}
		for (Iterator iter = onList.iterator(); iter.hasNext();)
		{
			String channelName = (String)iter.next();
			// Skips empty names so the saved string never holds an empty entry between separators.
			if (!TextUtils.isEmpty(channelName)) {
				save.append(channelName).append(";");
			}
		}
		ConfigPrefs.putConfigString("can_share_channel", save.toString(), context);
	}

	/**
	 * Overwrites any stored on-list with the six default types, each followed by ';', trailing
	 * separator included.
	 */
	public static void setDefaultShareChannels()
	{
		ArrayList onList = ShareType.getDefaultShareTypes();
		Iterator iter = onList.iterator();
		StringBuilder save = new StringBuilder("");
		for (; iter.hasNext();)
		{
			ShareType type = (ShareType)iter.next();
			save.append(type.toString()).append(";");
		}
		ConfigPrefs.putConfigString("can_share_channel", save.toString(), App.getInstance());
	}

	/**
	 * Reads the preference with an empty default and splits it on ';'. Empty pieces, such as the
	 * one after a trailing separator, are skipped, so a missing preference yields an empty set and
	 * every channel reads as off.
	 */
	private static HashSet getTurnOnChannels()
	{
		HashSet canShareChannelList = new HashSet();
		String storedChannels = ConfigPrefs.getStringWithDefault("can_share_channel", "", App.getInstance());
		if (storedChannels != null)
		{
			String[] strs = storedChannels.split(";");
			for (String s : strs) {
				if (!TextUtils.isEmpty(s)) {
					canShareChannelList.add(s);
				}
			}
		}
		return canShareChannelList;
	}

	/**
	 * Creates a fresh ShareChannel with isChannelOn false. Only the five types with a SectionType
	 * counterpart get a Section, the reverse of the mapping in getShareTypeBySectionType.
	 */
	private static ShareChannel initShareChannels(ShareType type)
	{
		Section sinaSection = null;
		ShareChannel sina = new ShareChannel();
		sina.shareType = type;
		switch (type)
		{
		case SINA_WEIBO:
			sinaSection = new Section();
			sinaSection.setSectionType(SectionType.SINA);
			sina.section = sinaSection;
			break;
		case QQ_WEIBO:
			sinaSection = new Section();
			sinaSection.setSectionType(SectionType.QQ);
			sina.section = sinaSection;
			break;
		case PELDEVO_SHEQU:
			sinaSection = new Section();
			sinaSection.setSectionType(SectionType.PELDEVO);
			sina.section = sinaSection;
			break;
		case RENREN:
			sinaSection = new Section();
			sinaSection.setSectionType(SectionType.RENREN);
			sina.section = sinaSection;
			break;
		case QQ_ZONE:
			sinaSection = new Section();
			sinaSection.setSectionType(SectionType.TENCENT);
			sina.section = sinaSection;
			break;
		default:
		}
		return sina;
	}

	/**
	 * Every ShareType constant has a case, and both Evernote variants share one drawable. A result
	 * of 0 would come back only for a constant added without a case.
	 */
	public static int getTargetShareTypeIcon(ShareType type)
	{
		int id = 0;
		switch (type)
		{
		case SINA_WEIBO:
			id = R.drawable.sina_weibo;
			break;
		case QQ_WEIBO:
			id = R.drawable.qq_weibo;
			break;
		case PELDEVO_SHEQU:
			id = R.drawable.peldevo_shequ;
			break;
		case WEIXIN_TIMELINE:
			id = R.drawable.weixin_timeline;
			break;
		case RENREN:
			id = R.drawable.renren;
			break;
		case WEIXIN:
			id = R.drawable.weixin;
			break;
		case QQ:
			id = R.drawable.icon_qq;
			break;
		case QQ_ZONE:
			id = R.drawable.icon_qq_zone;
			break;
		case YIXIN:
			id = R.drawable.icon_yixin;
			break;
		case YIXIN_TIMELINE:
			id = R.drawable.icon_yixin_timeline;
			break;
		case EVERNOTE:
		case EVERNOTE_INTERNATIONAL:
			id = R.drawable.evernote;
			break;
		case YOUDAO_NOTE:
			id = R.drawable.youdao_note;
			break;
		case DOUBAN_BROADCAST:
			id = R.drawable.douban_brodcast;
			break;
		case HUABAN:
			id = R.drawable.huaban;
			break;
		case INSTAPAPER:
			id = R.drawable.instapaper;
			break;
		case POCKET:
			id = R.drawable.pocket;
			break;
		case MULTI_SNS:
			id = R.drawable.multi_sns;
			break;
		case EMAIL:
			id = R.drawable.email;
			break;
		case SYSTEM_SHARE:
			id = R.drawable.default_system;
			break;
		case NULL:
			id = R.drawable.sharechannel_add;
			break;
		default:
		}
		return id;
	}

	/**
	 * Inverse of the section mapping in initShareChannels. Any other SectionType returns null, so
	 * callers must check the result.
	 */
	public static ShareType getShareTypeBySectionType(SectionType sectionType)
	{
		ShareType targetShareType = null;
		switch (sectionType)
		{
		case SINA:
			targetShareType = ShareType.SINA_WEIBO;
			break;
		case QQ:
			targetShareType = ShareType.QQ_WEIBO;
			break;
		case TENCENT:
			targetShareType = ShareType.QQ_ZONE;
			break;
		case RENREN:
			targetShareType = ShareType.RENREN;
			break;
		case PELDEVO:
			targetShareType = ShareType.PELDEVO_SHEQU;
			break;
		default:
		}
		return targetShareType;
	}
}
