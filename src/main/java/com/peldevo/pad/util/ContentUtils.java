/*
 * Static helpers that turn server HTML and JSON into content the app can show, plus a few
 * app-level lookups. Regex passes collect image sources, replace self-closing image tags with text
 * links, turn recognized video links into clickable span markup, and add mention and URL spans to
 * rendered text. decodeProxyUrl is shared by the image-tag and proxy-URL paths. Several patterns
 * and the link colour are static fields filled lazily on first use and reused by later calls.
 * Other methods read query parameters, validate form input, map server error codes to
 * AppException, and build or cache links and keys through md5Hex and ConfigPrefs.
 */
package com.peldevo.pad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.peldevo.pad.R;
import com.tencent.mm.algorithm.MD5;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppException;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.SectionType;
import com.peldevo.widgets.LinkSpan;
import com.peldevo.widgets.SectionClickableSpan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContentUtils {
	/**
	 * 获取网页中的图片地址
	 * @param pHtmlContent
	 * @return 图片地址列表
	 */
	public static ArrayList extractImageUrls(String pHtmlContent) {
		ArrayList lList = new ArrayList();
		// Null input gives an empty list. Only src values that start with http or https are
		// captured, so relative image paths are skipped.
		if (pHtmlContent != null) {
			// 获得html text中含有的所有<img>图片地址
			Matcher mImgMatcher = imagePattern.matcher(pHtmlContent); // 使用预先编译的pattern，
			// 避免每次都创建pattern对象
			while (mImgMatcher.find()) {
				// 得到<img>标签中的src
				lList.add(mImgMatcher.group(1));
			}
		}
		return lList;
	}
	
	/**
	 * 把html中的img标签替换为链接或者去除掉
	 * @param pHtmlContent
	 * @return 
	 */
	public static String replaceImageTags(String pHtmlContent) {
		// Null input yields an empty string, not null.
		String lContent = "";
		if (pHtmlContent != null) {
			lContent = pHtmlContent;
			// 把<img src='http://a.b.c/image.jpg?xx'/>替换为链接或者什么也不显示
			Matcher mImageMatcher = imageTagPattern.matcher(pHtmlContent);
			String imgTag, imgLink;
			// The matcher scans the original text while the replacements go into lContent.
			// replace() rewrites every identical copy of a tag at once, so finding a repeated tag
			// again later changes nothing.
			while (mImageMatcher.find()) {
				imgTag = mImageMatcher.group(0);
				imgLink = mImageMatcher.group(1);
				if (TextUtils.isEmpty(imgLink)) {
					lContent = lContent.replace(imgTag, "");
				} else {
					// The link shown is the original address, recovered from the proxy URL when
					// the src was one.
					lContent = lContent.replace(imgTag, "附图地址：<a href=\"" + decodeProxyUrl(imgLink) + "\">" + decodeProxyUrl(imgLink) + "</a>");
				}
			}
		}
		return lContent;
	}
	
	/**
	 * group(1) is the absolute http(s) address from a quoted src attribute; tags without one are
	 * not matched.
	 */
	public static Pattern imagePattern = Pattern.compile("<img[^>]*src\\s*=\\s*['\"]((http|https)[^'\"]+)", Pattern.CASE_INSENSITIVE);
	// 匹配以/>结尾的<img>标签，group(1)为src字段的值
	public static Pattern imageTagPattern = Pattern.compile("<img[^>]*src\\s*=\\s*['\"]((http|https)[^'\"]+)\"[\\sa-zA-Z0-9_=\\-\"(),.:[^\\x00-\\xff]]*/>", Pattern.CASE_INSENSITIVE);
	public static Pattern blankPattern = Pattern.compile("[//s|/u3000]+");

	/**
	 * 把url中的query串中取出指定参数的值
	 * @param queryStr
	 * @param paramName
	 * @return 参数的值，如果不存在，则返回null
	 */
	public static String getQueryParam(String queryStr, String paramName) {
		if (queryStr == null) {
			return null;
		}
		if (paramName == null) {
			return null;
		}
		// The key must start the string or follow '&', '?' or '#'. The first such occurrence wins
		// and no URL-decoding is done. Example: getQueryParam("a=1&b=2", "b") gives "2".
		String key = paramName + "=";
		int startIndex = queryStr.indexOf(key);
		// The search stops at index 0 or at an occurrence that follows a separator. An occurrence
		// inside another name is skipped, such as 'ab=' when looking for 'b'.
		while (startIndex > 0 && "&?#".indexOf(queryStr.charAt(startIndex - 1)) == -1) {
			startIndex = queryStr.indexOf(key, startIndex + 1);
		}
		if (startIndex != -1) {
			int endIndex = queryStr.indexOf("&", startIndex);
			if (endIndex == -1) {
				endIndex = queryStr.length();
			}
			// Skips the name and the '='. For 'x=1&y=22' and 'y', the key starts at 4 and no '&'
			// follows, so the value runs from 6 to 8 and gives '22'.
			return queryStr.substring(startIndex + paramName.length() + 1, endIndex);
		}
		return null;
	}
	
	/**
	 * 对string进行url encode, 如果为null,返回空字符串, 如果编码异常，返回原字符串
	 * @param value
	 * @return url encoded string 
	 */
	public static String urlEncode(String value) {
		if (value == null) {
			return "";
		}
		String versionString = value;
		try {
			// Uses form encoding, so spaces become '+'.
			versionString = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
			// ignore;
		}
		return versionString;
	}
	
	/**
	 * Returns at most pLength leading characters. Null gives an empty string, and pLength must not
	 * be negative.
	 */
	public static String truncate(String pText, int pLength) {
		if (pText == null) {
			return "";
		}
		int len = pLength;
		if (pLength > pText.length() ) {
			len = pText.length();
		}
		return pText.substring(0, len);
	}
	
	/**
	 * 获取一个JSONObject中的非空值
	 */
	public static String getNonNullString(JSONObject json, String key) {
		String result = null;
		// isNull is true both for a missing key and for an explicit JSON null, so both give null.
		if (!json.isNull(key)) {
			// optString converts values that are not strings; for example, the number 5 becomes
			// '5'.
			String value = json.optString(key, null);
			if (value != null) {
				result = new StringBuffer(value).toString();
			}
		}
		return result;
	}
	
	/**
	 * 取出指定字段中的去html标签的纯文本
	 */
	public static String getPlainText(JSONObject json, String key) {
		String text = ContentUtils.getNonNullString(json, key);
		if (text != null) {
			// Html.fromHtml drops tags and decodes entities, leaving only the rendered text.
			text = Html.fromHtml(text).toString();
		}
		return text;
	}

	/**
	 * 用于CoverPage广告的Key
	 */
	public static String getCoverPageKey() {
		Context context = App.getInstance();
		String coverPageKey = ConfigPrefs.getStringWithDefault("ads_coverpage_xgkey", null, context);
		// The key is computed once and stored in ConfigPrefs, and later calls only read it. If
		// computing it throws, nothing is stored and the value read from prefs is returned, so a
		// later call tries again.
		if (TextUtils.isEmpty(coverPageKey)) {
			try {
				String pkgName = context.getPackageName();
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
				String publicKeyBase64 = null;
				// Only the first signing certificate is digested. If there is none, the
				// concatenation below embeds the text 'null'.
				if(packageInfo.signatures != null && packageInfo.signatures.length > 0){
					byte[] publicKey = packageInfo.signatures[0].toByteArray();
					publicKeyBase64 = MD5.getMessageDigest(publicKey);				
				}
				// The key is the hex MD5 of the package name, a fixed separator and that
				// certificate digest.
				coverPageKey = md5Hex(pkgName + "_XG_" + publicKeyBase64);
				ConfigPrefs.putConfigString("ads_coverpage_xgkey", coverPageKey, context);
			} catch (Exception ignore) {
				// ignore
			}
		}
		return coverPageKey;
	}
	
	/**
	 * Reads the whole asset into memory and decodes it with the platform default charset. On
	 * IOException the bytes read so far are returned, which may be an empty string.
	 */
	public static String readAssetText(Context pContext, String assetPath) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			InputStream ins = pContext.getAssets().open(assetPath);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = ins.read(buffer)) != -1) {
				bao.write(buffer, 0, len);
			}
			bao.close();
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bao.toString();
	}
	
	/**
	 * The sentinel -1 means the colour has not yet been read from resources; buildLinkedText fills
	 * it on first use.
	 */
	public static int linkColor = -1;
	/**
	 * Compiled lazily by getUrlPattern.
	 */
	public static Pattern urlPattern;
	/**
	 * Compiled on the first buildLinkedText call for a section type that supports mentions.
	 */
	public static Pattern mentionPattern;
	/**
	 * group(2) is the whole data=... or href=... attribute, group(3) the data value, group(4) the
	 * href value and group(5) the link text. wrapVideoLinks depends on this numbering.
	 */
	public static Pattern linkPattern = Pattern.compile("<a([\\s\\S]*?)(data=\"([\\s\\S]*?)\"|href=\"([\\s\\S]*?)\")[^>]*?>([\\s\\S]*?)</a>",
																											Pattern.CASE_INSENSITIVE);
	/**
	 * group(1) is the data attribute of an empty div whose class is video_button.
	 */
	public static Pattern videoButtonPattern = Pattern.compile("<div[\\s]*data=\"([\\s\\S]*?)\"[\\s\\S]*?class=\"video_button\"></div>",
																													Pattern.CASE_INSENSITIVE);
	/**
	 * Built lazily inside wrapVideoLinks from its temporary marker tags.
	 */
	public static Pattern videoTagPattern;
	/**
	 * 返回渠道名字
	 */
	public static String getChannelName() {
		try {
			PackageManager pm = App.getInstance().getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(App.getInstance().getPackageName(), PackageManager.GET_META_DATA);
			// Reads the CHANNEL entry of the application meta-data. Any exception, including one
			// from absent meta-data, makes the method return null.
			return ai.metaData.getString("CHANNEL");
		} catch (Exception ignore) {
			// ignore
		}
		return null;
	}
	
	/**
	 * 返回版本号
	 */
	public static String getAppVersion() {
		return App.getInstance().getResources().getString(R.string.app_version);
	}
	
	/**
	 * 得到正常的图片url
	 * @param imageUrl
	 * @return
	 */
	public static String buildProxyImageUrl(String imageUrl) {
		// The input is decoded first, so an address that is already a proxy URL is unwrapped
		// rather than proxied twice. The original address is then percent-encoded as the whole
		// query string.
		return "http://proxy.imgcdn.example/downloadPicture.php?" + Uri.encode(decodeProxyUrl(imageUrl));
	}
	
	/**
	 * 把代理url转换成原始url
	 * @param imageUrl
	 * @return
	 */
	public static String decodeProxyUrl(String imageUrl) {
		boolean isProxyUrl = imageUrl != null && imageUrl.contains("imgcdn.example/proxyImg");
		if (isProxyUrl) {
			// Takes the value after the first 'u=' up to the next '&' and percent-decodes it; for
			// example, '...proxyImg?u=a%2Fb&w=1' yields 'a/b'. Null input and URLs that are not
			// proxy URLs are returned unchanged.
			int index = imageUrl.indexOf("u=");
			int index2 = imageUrl.indexOf("&", index + 1);
			if (index == -1) {
				index = 0;
			}
			if (index2 == -1) {
				index2 = imageUrl.length();
			}
			imageUrl = Uri.decode(imageUrl.substring(index + 2, index2));
		}
		return imageUrl;
	}
	
	/**
	 * 得到需要显示的链接
	 */
	public static SpannableString buildLinkedText(BaseActivity activity, Item item, String html) {
		if (html == null) {
			return null;
		}
		SectionType sectionType = item.getSectionType();
		SpannableString htmlString;
		// These section types get mention spans as well as URL spans; all other types get URL
		// spans only.
		if (sectionType == SectionType.SINA || sectionType == SectionType.SINA_DEFINED
			|| sectionType == SectionType.QQ || sectionType == SectionType.QQ_DEFINED
			|| sectionType == SectionType.PELDEVO
			|| sectionType == SectionType.NORMAL) {
			// Spans are placed on the rendered text, so match offsets count displayed characters,
			// not HTML source.
			htmlString = new SpannableString(Html.fromHtml(html));
			if (linkColor == -1) {
				linkColor = activity.getResources().getColor(R.color.link_text);
			}
			if (mentionPattern == null) {
				// A user name is one to twenty characters and stops at whitespace, '@' or the
				// listed punctuation. In '@alice: hi' the span covers '@alice' and the name passed
				// on is 'alice'.
				final String singleUserNameCharsPatten = "[[^@\\s" + "`~!@#\\$%\\^&*()=+\\[\\]{}\\|/\\?<>,\\.:\\u00D7\\u00B7\\u2014-\\u2026\\u3001-\\u3011\\uFE30-\\uFFE5" + "]0-9]{1,20}";
				final String mentionStringPattern = "@(" + singleUserNameCharsPatten + ")";
				mentionPattern = Pattern.compile(mentionStringPattern);
			}
			Matcher mentionMatcher = mentionPattern.matcher(htmlString);
			while (mentionMatcher.find()) {
				int start = mentionMatcher.start();
				int end = mentionMatcher.end();
				String userName = mentionMatcher.group(1);
				SectionClickableSpan span = new SectionClickableSpan(activity, item, userName, linkColor);
				htmlString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			Matcher urlMatcher = getUrlPattern().matcher(htmlString);
			while (urlMatcher.find()) {
				int start = urlMatcher.start();
				int end = urlMatcher.end();
				String url = urlMatcher.group();
				LinkSpan span = new LinkSpan(linkColor, url);
				htmlString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			htmlString = new SpannableString(Html.fromHtml(html));
			if (linkColor == -1) {
				linkColor = activity.getResources().getColor(R.color.link_text);
			}
			Matcher urlMatcher = getUrlPattern().matcher(htmlString);
			while (urlMatcher.find()) {
				int start = urlMatcher.start();
				int end = urlMatcher.end();
				CharSequence url = htmlString.subSequence(start, end);
				LinkSpan span = new LinkSpan(linkColor, url.toString());
				htmlString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return htmlString;
	}
	
	private static Pattern getUrlPattern() {
		if (urlPattern == null) {
			// Matches http or https, host labels separated by dots, and an optional path of common
			// URL characters. A host with no dot does not match.
			final String urlPatten = "https?:\\/\\/([\\w-]+\\.)+[\\w-]+(\\/[\\w.-\\/\\?%&=#@,:;-]*)?";
			urlPattern = Pattern.compile(urlPatten);
		}
		return urlPattern;
	}
	
	/**
	 * 获取条目的链接，需要编码ID的条目使用编码后的短链接
	 */
	public static String getItemLink(Item item) {
		String link = null;
		// Numeric IDs are written in base 62 using chars. For example, id 100 gives the digit 38
		// ('C') and then 1, reversed to '1C'.
		if (item.getSectionType().isShouldEncodeDoingsId()) {
			String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
			int base = chars.length();
			String itemId = item.getItemId();
			try {
				int id = Integer.parseInt(itemId);
				StringBuilder builder = new StringBuilder();
				// Integer division already truncates, so floor has no effect for positive ids. An
				// id of 0 or below produces no digits.
				for (; id > 0; id = (int) Math.floor(id / base)) {
					int digit = id % base;
					if (digit < 0) {
						digit += base;
					}
					builder.append(chars.charAt(digit));
				}
				link = "http://3g.newsreader.example/blog/" + builder.reverse();
			} catch (NumberFormatException ignore) {
				// ignore
			}
		}
		// A non-numeric id leaves link null. Whenever no encoded link was built, the article link
		// is used, or the fixed site address when there is none.
		if (link == null || "".equals(link)) {
			if (item.getArticleLink() == null) {
				link = "http://newsreader.example";
			} else {
				link = item.getArticleLink();
			}
		}
		return link;
	}
	
	/**
	 * 校验 email 是否合法
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {
		if (email == null || email.trim().equals("")) {
			return false;
		}
		// The pattern is case-sensitive, so upper-case letters fail. The domain needs a dot and
		// must end in a listed suffix or any two to four letters.
		return email.matches("^([a-z0-9][a-z0-9_\\-\\.\\+]*)@([a-z0-9][a-z0-9\\.\\-]{0,63}\\.(com|org|net|biz|info|name|net|pro|aero|coop|museum|[a-z]{2,4}))$");
	}
	
	/**
	 * 校验密码长度
	 * @param password
	 * @return
	 */
	public static boolean isValidPasswordLength(String password) {
		if(password == null || password.trim().equals("")){
			return false;
		}
		// Accepts 6 to 20 characters, counting surrounding spaces; an all-space password was
		// already rejected above.
		return password.length() > 5 && password.length() <= 20 ;
	}
	
	/**
	 * 检查登录响应，抛出响应中包含的错误
	 * @throws AppException
	 */
	public static void checkErrorResponse(String pResponse) throws AppException {
		try {
			// Text that is not a JSON object is ignored, so only the AppException from
			// throwOnErrorCode can leave this method.
			JSONObject json = new JSONObject(pResponse);
			throwOnErrorCode(json);
		} catch (JSONException ignore) {
		}
		return;
	}
	
	/**
	 * json_encode 检查错误
	 * @param json
	 * @throws AppException
	 */
	public static void throwOnErrorCode(JSONObject json) throws AppException {
		// Only these three error_code values throw; any other value, or no value, returns
		// normally.
		String errorCode = getNonNullString(json, "error_code");
		if ("10001".equals(errorCode)) {
			throw new AppException(errorCode, "认证失效，需要重新登录认证！");
		} else if ("10003".equals(errorCode)) {
			throw new AppException(errorCode, "当前服务不稳定，请重试");
		} else if ("10004".equals(errorCode)) {
			throw new AppException(errorCode, "发布失败，该内容你已发布过！");
		}	
	}
	
	/**
	 * 用可点击的 span 来包裹 html 中的可识别的视频网站的视频链接
	 * @param pContent
	 * @return
	 */
	public static String wrapVideoLinks(String pContent) {
		// Works in three passes. Video divs, then video anchors, are replaced by their URL inside
		// temporary <sv>...<ev> markers. Each marked URL that isVideoUrl accepts then becomes a
		// clickable span that calls video(this). Any exception returns the text as rewritten so
		// far.
		String lContent = pContent;
		String sc = "sv";  //start char
		String ec = "ev";  //end char
		String lHrefString;
		String lOriginString;
		try {
			Matcher mVideoDivMatcher = videoButtonPattern.matcher(pContent);
			String lVideoUrl;
			// div标签形式
			while (mVideoDivMatcher.find()) {
				// groupCount is fixed by the pattern (one here, five for linkPattern), so these
				// checks always pass.
				if (mVideoDivMatcher.groupCount() > 0) {
					lOriginString = mVideoDivMatcher.group(0);
					lVideoUrl = mVideoDivMatcher.group(1);
					if (!TextUtils.isEmpty(lVideoUrl)) {
						lContent = lContent.replace(lOriginString, " <" + sc + ">" + lVideoUrl + "<" + ec + "> ");
					}
				}
			}
			
			//a标签形式
			Matcher mVideoATagMatcher = linkPattern.matcher(lContent);
			while (mVideoATagMatcher.find()) {
				if (mVideoATagMatcher.groupCount() >= 5) {
					lOriginString = mVideoATagMatcher.group(0);
					lHrefString = mVideoATagMatcher.group(2);
					String lHref = lHrefString;
					String lText = mVideoATagMatcher.group(3);
					// group(2) holds whichever attribute matched, and that decides whether the URL
					// is in group 3 or group 4.
					if (lHrefString.startsWith("data=")) {
						lHref = mVideoATagMatcher.group(3);
						lHref = lHref == null ? "" : lHref.trim();
						lText = "";
					} else if (lHrefString.startsWith("href=")) {
						lHref = mVideoATagMatcher.group(4);
						lText = mVideoATagMatcher.group(5);
						lHref = lHref == null ? "" : lHref.trim();
						lText = lText == null ? "" : lText.trim();
					}
					if (TextUtils.isEmpty(lHref)) {
						continue;
					}
					String lWrappedText;
					// The label is kept only when it is a real caption. For example, <a
					// href="U">Clip</a> with a video URL U becomes ' Clip: <sv>U<ev> '.
					if (lText.equals("") || lHref.equalsIgnoreCase(lText) || lText.startsWith("http:")) {
						lWrappedText = "";
					} else {
						lWrappedText = lText + ":";
					}
					if (!isVideoUrl(lHref)) {
						continue;
					}
					lContent = lContent.replace(lOriginString, " " + lWrappedText + " <" + sc + ">" + lHref + "<" + ec + "> ");
				}
			}
			if (videoTagPattern == null) {
				// The URL part repeats the general URL pattern, so marked text that is not a plain
				// http(s) URL stays as it is.
				videoTagPattern = Pattern.compile("<" + sc + ">" + "(https?:\\/\\/([\\w-]+\\.)+[\\w-]+(\\/[\\w.-\\/\\?%&=#@,:;-]*)?)" + "<" + ec + ">");
			}
			//处理暂时标签包裹的链接
			Matcher mVideoTagMatcher = videoTagPattern.matcher(lContent);
			String lUrl;
			while (mVideoTagMatcher.find()) {
				lOriginString = mVideoTagMatcher.group(0);
				lUrl = mVideoTagMatcher.group(1);
				if (TextUtils.isEmpty(lUrl)) {
					continue;
				}
				// Markers from the div pass whose URL fails this check stay in the text as
				// '<sv>url<ev>'.
				if (!isVideoUrl(lUrl)) {
					continue;
				}
				lContent = lContent.replace(lOriginString, "<span class='video_button video_button_style' data='" + lUrl + "' onclick=\"video(this)\"></span>");
			}
			return lContent;
		} catch (Exception e) {
			e.printStackTrace();
			return lContent;
		}
	}
	
	/**
	 * Accepts URLs that start with one of a fixed list of plain-http video host prefixes, or any
	 * URL ending in .swf except from one excluded host. https links qualify only through the .swf
	 * rule.
	 */
	private static boolean isVideoUrl(String pUrl) {
		return pUrl.startsWith("http://v.youku.com")
			|| pUrl.startsWith("http://player.youku.com")
			|| pUrl.startsWith("http://www.tudou.com")
			|| pUrl.startsWith("http://player.56.com")
			|| pUrl.startsWith("http://www.iqiyi.com")
			|| pUrl.startsWith("http://www.verycd.com/playlinks")
			|| pUrl.startsWith("http://www.letv.com")
			|| pUrl.startsWith("http://www.56.com")
			|| pUrl.startsWith("http://www.funshion.com")
			|| pUrl.startsWith("http://tv.sohu.com")
			|| pUrl.startsWith("http://v.qq.com")
			|| pUrl.startsWith("http://static.video.qq.com")
			|| (pUrl.endsWith(".swf") && !pUrl.startsWith("http://www.xiami.com"));
	}
	
	public static String md5Hex(String md5) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(md5.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        // Each byte is masked to 0-255 and written as two lowercase hex digits, with a leading '0'
        // below 16 (byte 0x0A gives '0a'), so the result has 32 characters.
        byte[] b = md.digest();
        StringBuffer buf = new StringBuffer();
        int l = b.length;

        for (int i = 0; i < l; i++) {
            if (Integer.toHexString(0xFF & b[i]).length() == 1) {
                buf.append("0").append(Integer.toHexString(0xFF & b[i]));
            } else {
                buf.append(Integer.toHexString(0xFF & b[i]));
            }
        }
        return buf.toString();
    }

}
