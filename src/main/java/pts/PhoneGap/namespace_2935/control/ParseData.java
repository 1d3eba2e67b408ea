/*
 * Turns JSON response text into the app's data beans, with one static method per kind of response
 * and no state shared between calls. Each string-input parser builds its own JSONObject. The small
 * getters at the top read a key only when it is present, so absent fields become "", false or 0
 * rather than nulls. Single-record parsers read only element 0 of "items", while list parsers walk
 * an array and reuse helpers such as parseNewsItem, parseBannerList and the recursive
 * parseSubTypeList. Most parsers return null for empty input or on a JSONException, but
 * parseHomeBean returns whatever it filled before the error.
 */
package pts.PhoneGap.namespace_2935.control;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.PhoneGap.namespace_2935.data.AboutUsBean;
import pts.PhoneGap.namespace_2935.data.BannerItemBean;
import pts.PhoneGap.namespace_2935.data.CommentItemBean;
import pts.PhoneGap.namespace_2935.data.CommentListBean;
import pts.PhoneGap.namespace_2935.data.ContactUsBean;
import pts.PhoneGap.namespace_2935.data.HomeBean;
import pts.PhoneGap.namespace_2935.data.LoginResultBean;
import pts.PhoneGap.namespace_2935.data.NewsDetailBean;
import pts.PhoneGap.namespace_2935.data.NewsItemBean;
import pts.PhoneGap.namespace_2935.data.NewsListBean;
import pts.PhoneGap.namespace_2935.data.PdcDetailBean;
import pts.PhoneGap.namespace_2935.data.PdcItemBean;
import pts.PhoneGap.namespace_2935.data.PdcListBean;
import pts.PhoneGap.namespace_2935.data.QiuGouDetailBean;
import pts.PhoneGap.namespace_2935.data.QiuGouItemBean;
import pts.PhoneGap.namespace_2935.data.QiuGouListBean;
import pts.PhoneGap.namespace_2935.data.RenZhengBean;
import pts.PhoneGap.namespace_2935.data.ResultBean;
import pts.PhoneGap.namespace_2935.data.ShopDetailBean;
import pts.PhoneGap.namespace_2935.data.ShopItemBean;
import pts.PhoneGap.namespace_2935.data.ShopListBean;
import pts.PhoneGap.namespace_2935.data.TypeItem;

public class ParseData {
	/**
	 * Parses strJson again on every call, so reading several keys from one response this way
	 * reparses it each time. Returns "" when the key is absent or the text is not a JSON object.
	 */
	public static String getStringFromStr(String strJson, String key) {
		String value = "";
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			if (jsonObject.has(key))
				value = jsonObject.optString(key);
		} catch (JSONException e) {
			// Swallowing the exception keeps the "" default, so the result is the same for
			// malformed text and for a missing key.
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The has check gives "" for an absent key. A present value of another JSON type comes back in
	 * string form through optString, so a number 5 becomes "5".
	 */
	public static String getStringFromJsonObject(JSONObject jsonObject,
			String key) {
		String value = "";
		if (jsonObject.has(key))
			value = jsonObject.optString(key);
		return value;
	}

	/**
	 * optBoolean also accepts the strings "true" and "false" in any letter case, so {"vip":"TRUE"}
	 * gives true. Any other value, or an absent key, gives false.
	 */
	public static boolean getBooleanFromJsonObject(JSONObject jsonObject,
			String key) {
		boolean value = false;
		if (jsonObject.has(key))
			value = jsonObject.optBoolean(key);
		return value;
	}

	/**
	 * optInt coerces numeric strings and truncates decimals, so {"n":"12"} gives 12 and {"n":3.7}
	 * gives 3. A non-numeric value gives 0, the same as an absent key, so 0 does not tell the two
	 * cases apart.
	 */
	public static int getIntFromJsonObject(JSONObject jsonObject, String key) {
		int value = 0;
		if (jsonObject.has(key))
			value = jsonObject.optInt(key);
		return value;
	}

	/**
	 * 得到分类列表
	 */
	public static List<TypeItem> parseTypeList(String strJson) {
		// Null, not an empty list, comes back for empty input, a missing "items" key, an empty
		// array or unparseable text, so callers must null-check.
		List<TypeItem> result = null;
		if (!TextUtils.isEmpty(strJson)) {
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					// Top-level entries and all their descendants are built by the same recursive
					// helper.
					result = parseSubTypeList(jsonArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Recursion follows each element's own "items" array to any depth. For example,
	 * [{"name":"A","items":[{"name":"B"}]}] yields A with a one-element list holding B, and
	 * setList is never called for B.
	 */
	public static List<TypeItem> parseSubTypeList(JSONArray jsonArray) {
		List<TypeItem> result = null;
		// An empty or absent array gives null instead of an empty list, and a parent that had an
		// "items" key stores that null as its child list.
		if (jsonArray == null || jsonArray.length() <= 0)
			return result;
		result = new ArrayList<TypeItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element is read as an object; ptsid and name fall back to "" when missing.
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			TypeItem item = new TypeItem();
			item.setPtsid(ParseData
					.getStringFromJsonObject(jsonObject, "ptsid"));
			item.setName(ParseData.getStringFromJsonObject(jsonObject, "name"));
			// Only objects that carry their own "items" key get setList called, so leaf nodes keep
			// whatever list TypeItem starts with.
			if (jsonObject.has("items")) {
				List<TypeItem> list = ParseData.parseSubTypeList(jsonObject
						.optJSONArray("items"));
				item.setList(list);
			}
			result.add(item);
		}
		return result;
	}

	/**
	 * 得到首页数据
	 */
	public static HomeBean parseHomeBean(String strJson) {
		// The bean is created before parsing and is not cleared in the catch, so any non-empty
		// input returns a HomeBean. When the JSON breaks midway, that bean may be only partly
		// filled.
		HomeBean result = null;
		if (!TextUtils.isEmpty(strJson)) {
			result = new HomeBean();
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				// Only the first object of the "color" array is read, and its "bgcolor" value is
				// stored on the bean.
				if (jsonObject.has("color")) {
					JSONArray colorArray = jsonObject.optJSONArray("color");
					JSONObject colorObject = colorArray.optJSONObject(0);
					result.setBgcolor(colorObject.optString("bgcolor"));
				}
				// "banner" and "bannertwo" share one parser but land in two separate lists. A list
				// is not set when its key is absent, and it is set to null when the array is empty
				// or parseBannerList fails.
				if (jsonObject.has("banner")) {
					JSONArray bannerArray = jsonObject.optJSONArray("banner");
					List<BannerItemBean> bannerList = parseBannerList(bannerArray);
					result.setList_banner(bannerList);
				}
				if (jsonObject.has("bannertwo")) {
					JSONArray bannerArray = jsonObject
							.optJSONArray("bannertwo");
					List<BannerItemBean> bannerList = parseBannerList(bannerArray);
					result.setList_banner2(bannerList);
				}
				// News entries use the same item parser as parseNewsList, so both results get
				// identically filled NewsItemBean objects.
				if (jsonObject.has("newsitems")) {
					JSONArray newsArray = jsonObject.optJSONArray("newsitems");
					List<NewsItemBean> list = parseNewsItem(newsArray);
					result.setList_news(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static List<BannerItemBean> parseBannerList(JSONArray bannerArray) {
		// Returns null for a null or empty array. It also returns null when any single element
		// makes get("url") throw, which discards the items already parsed.
		List<BannerItemBean> result = null;
		if (bannerArray != null && bannerArray.length() > 0)
			try {
				result = new ArrayList<BannerItemBean>();
				for (int i = 0; i < bannerArray.length(); i++) {
					JSONObject jsonObject = bannerArray.optJSONObject(i);
					BannerItemBean item = new BannerItemBean();
					item.setId(getStringFromJsonObject(jsonObject, "id"));
					item.setTitle(getStringFromJsonObject(jsonObject, "title"));
					item.setThumbnail(getStringFromJsonObject(jsonObject,
							"thumbnail"));
					item.setLurl(getStringFromJsonObject(jsonObject, "lurl"));
					item.setInstructions(getStringFromJsonObject(jsonObject,
							"instructions"));
					item.setColor(getStringFromJsonObject(jsonObject, "color"));
					// Unlike the opt methods, get throws when "url" is missing, which sends the
					// whole list to the catch. A string url is kept as is, an object url is split
					// into its "name" and "id" fields, and any other type leaves all three url
					// fields unset.
					if (jsonObject.get("url") instanceof String) {
						item.setUrl(getStringFromJsonObject(jsonObject, "url"));
					} else if (jsonObject.get("url") instanceof JSONObject) {
						JSONObject jsonObject2 = jsonObject
								.optJSONObject("url");
						item.setUrl_name(getStringFromJsonObject(jsonObject2,
								"name"));
						item.setUrl_id(getStringFromJsonObject(jsonObject2,
								"id"));
					}
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Returning null here replaces the partly filled list, so one banner without "url"
				// leaves the caller with no banners at all.
				return null;
			}
		return result;
	}

	public static List<NewsItemBean> parseNewsItem(JSONArray jsonArray) {
		// Follows the same null-for-empty rule as parseSubTypeList, so callers such as
		// parseNewsList store null rather than an empty list.
		List<NewsItemBean> result = null;
		if (jsonArray == null || jsonArray.length() <= 0)
			return result;
		result = new ArrayList<NewsItemBean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Fields are read by key with "" defaults, so an entry missing "thumbnail" still
			// produces an item, with an empty thumbnail.
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			NewsItemBean itemBean = new NewsItemBean();
			itemBean.setId(getStringFromJsonObject(jsonObject, "id"));
			itemBean.setTypeId(getStringFromJsonObject(jsonObject, "typeId"));
			itemBean.setTitle(getStringFromJsonObject(jsonObject, "title"));
			itemBean.setDigest(getStringFromJsonObject(jsonObject, "digest"));
			itemBean.setThumbnail(getStringFromJsonObject(jsonObject,
					"thumbnail"));
			itemBean.setAddTime(getStringFromJsonObject(jsonObject, "addTime"));
			result.add(itemBean);
		}
		return result;
	}

	public static ResultBean parseResult(String strJson) {

		// Null comes back both for empty input and for text that is not a JSON object. A parsed
		// object always yields a bean, whose returns is "" when that key is absent.
		ResultBean result = null;
		if (!TextUtils.isEmpty(strJson))
			try {
				result = new ResultBean();
				JSONObject jsonObject = new JSONObject(strJson);
				result.setReturns(getStringFromJsonObject(jsonObject, "returns"));
				// the message may also arrive under the misspelled key "massage"
				if (jsonObject.has("message"))
					result.setMessage(getStringFromJsonObject(jsonObject,
							"message"));
				else if (jsonObject.has("massage"))
					result.setMessage(getStringFromJsonObject(jsonObject,
							"massage"));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		return result;
	}

	/**
	 * 注册成功（登录成功）
	 */
	public static LoginResultBean parseLoginResult(String strJson) {
		// Every key is read with optString, which already falls back to "" when absent, so no has
		// checks are needed here. Null comes back only for empty input or a JSONException.
		LoginResultBean result = null;
		if (!TextUtils.isEmpty(strJson)) {
			result = new LoginResultBean();
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				result.setReturns(jsonObject.optString("returns"));
				result.setMessage(jsonObject.optString("message"));
				result.setAudit(jsonObject.optString("audit"));
				result.setPtsid(jsonObject.optString("ptsid"));
				// The server's "iscom" value is stored as the bean's type.
				result.setType(jsonObject.optString("iscom"));
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * 得到个人信息
	 */
	public static ShopDetailBean parseShopDetail(String strJson) {
		// Only the first element of "items" is used. If "items" is missing or empty, a bean with
		// no fields set is still returned; null comes back only for empty input or a
		// JSONException.
		ShopDetailBean result = null;
		if (!TextUtils.isEmpty(strJson)) {
			result = new ShopDetailBean();
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					if (jsonArray.length() > 0) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(0);
						result.setId(getStringFromJsonObject(jsonObject2, "id"));
						result.setCompany(getStringFromJsonObject(jsonObject2,
								"company"));
						result.setMailbox(getStringFromJsonObject(jsonObject2,
								"mailbox"));
						result.setThumbnail(getStringFromJsonObject(jsonObject2,
								"thumbnail"));
						result.setSheng(getStringFromJsonObject(jsonObject2,
								"sheng"));
						result.setShengname(getStringFromJsonObject(jsonObject2,
								"shengname"));
						result.setShi(getStringFromJsonObject(jsonObject2, "shi"));
						result.setContact(getStringFromJsonObject(jsonObject2,
								"contact"));
						result.setTel(getStringFromJsonObject(jsonObject2, "tel"));
						result.setFax(getStringFromJsonObject(jsonObject2, "fax"));
						// The JSON key "abstract" maps to setAbstracts.
						result.setAbstracts(getStringFromJsonObject(jsonObject2,
								"abstract"));
						result.setMobile(getStringFromJsonObject(jsonObject2,
								"mobile"));
						result.setMail(getStringFromJsonObject(jsonObject2,
								"mail"));
						result.setQq(getStringFromJsonObject(jsonObject2, "qq"));
						result.setWebsite(getStringFromJsonObject(jsonObject2,
								"website"));
						result.setAddress(getStringFromJsonObject(jsonObject2,
								"address"));
						result.setScore(getStringFromJsonObject(jsonObject2,
								"score"));
						result.setAvip(getStringFromJsonObject(jsonObject2, "avip"));
						result.setAddTime(getStringFromJsonObject(jsonObject2,
								"addTime"));
						result.setCoorlat(getStringFromJsonObject(jsonObject2,
								"coorlat"));
						result.setCoorlng(getStringFromJsonObject(jsonObject2,
								"coorlng"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * 得到认证信息
	 */
	public static RenZhengBean parseRenZheng(String strJson) {
		// Follows the same first-element pattern as parseShopDetail, with a null check on the
		// array so that a non-array "items" also yields an empty bean.
		RenZhengBean result = null;
		if (!TextUtils.isEmpty(strJson)) {
			result = new RenZhengBean();
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(0);
						result.setId(getStringFromJsonObject(jsonObject2, "id"));
						result.setWebappname(getStringFromJsonObject(jsonObject2,
								"webappname"));
						result.setCertification(getStringFromJsonObject(
								jsonObject2, "certification"));
						result.setRecordpeople(getStringFromJsonObject(
								jsonObject2, "recordpeople"));
						result.setRecordof(getStringFromJsonObject(jsonObject2,
								"recordof"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * 得到关于我们信息
	 */
	public static AboutUsBean parseAboutUs(String strJson) {
		// Reads id, title and content from the first "items" element. A missing or empty "items"
		// gives an empty bean, and malformed text gives null.
		AboutUsBean result = null;
		if (!TextUtils.isEmpty(strJson)) {
			result = new AboutUsBean();
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(0);
						result.setId(getStringFromJsonObject(jsonObject2, "id"));
						result.setTitle(getStringFromJsonObject(jsonObject2,
								"title"));
						result.setContent(getStringFromJsonObject(jsonObject2,
								"content"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;

	}

	/**
	 * 得到联系我们信息
	 */
	public static ContactUsBean parseContactUs(String strJson) {
		// Follows the first-element pattern; the coordinates arrive under "coorlat" and "coorlng"
		// and are stored as strings, unconverted.
		ContactUsBean result = null;
		if (!TextUtils.isEmpty(strJson)) {
			result = new ContactUsBean();
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(0);
						result.setId(getStringFromJsonObject(jsonObject2, "id"));
						result.setTitle(getStringFromJsonObject(jsonObject2,
								"title"));
						result.setCompname(getStringFromJsonObject(jsonObject2,
								"compname"));
						result.setName(getStringFromJsonObject(jsonObject2,
								"name"));
						result.setWebsite(getStringFromJsonObject(jsonObject2,
								"website"));
						result.setMobile(getStringFromJsonObject(jsonObject2,
								"mobile"));
						result.setTel(getStringFromJsonObject(jsonObject2, "tel"));
						result.setFax(getStringFromJsonObject(jsonObject2, "fax"));
						result.setQq(getStringFromJsonObject(jsonObject2, "qq"));
						result.setMail(getStringFromJsonObject(jsonObject2,
								"mail"));
						result.setAddress(getStringFromJsonObject(jsonObject2,
								"address"));
						result.setZip(getStringFromJsonObject(jsonObject2, "zip"));
						result.setCoorlat(getStringFromJsonObject(jsonObject2,
								"coorlat"));
						result.setCoorlng(getStringFromJsonObject(jsonObject2,
								"coorlng"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;

	}

	/**
	 * 得到新闻列表
	 */
	public static NewsListBean parseNewsList(String strJson) {
		// Paging metadata sits at the top level next to "items" and is kept as strings, so callers
		// convert "Tpage" or "pagenumber" themselves.
		NewsListBean result = null;
		if (!TextUtils.isEmpty(strJson)) {
			result = new NewsListBean();
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				result.setTotal(getStringFromJsonObject(jsonObject, "Total"));
				result.setTotalnumber(getStringFromJsonObject(jsonObject,
						"Totalnumber"));
				result.setTpage(getStringFromJsonObject(jsonObject, "Tpage"));
				result.setPagenumber(getStringFromJsonObject(jsonObject,
						"pagenumber"));
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					// Delegates to parseNewsItem, so an empty "items" array leaves the list null
					// rather than empty.
					List<NewsItemBean> list = parseNewsItem(jsonArray);
					result.setList(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * 得到新闻详情
	 */
	public static NewsDetailBean parseNewsDetail(String strJson) {
		// The article comes from the first element of "items", while the comment counts come from
		// the top-level object.
		NewsDetailBean result = null;
		if (!TextUtils.isEmpty(strJson)) {
			result = new NewsDetailBean();
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(0);
						result.setId(getStringFromJsonObject(jsonObject2, "id"));
						result.setTypeId(getStringFromJsonObject(jsonObject2,
								"typeId"));
						result.setTitle(getStringFromJsonObject(jsonObject2,
								"title"));
						result.setDigest(getStringFromJsonObject(jsonObject2,
								"digest"));
						result.setContent(getStringFromJsonObject(jsonObject2,
								"content"));
						result.setThumbnail(getStringFromJsonObject(jsonObject2,
								"thumbnail"));
						result.setAddTime(getStringFromJsonObject(jsonObject2,
								"addTime"));
					}
					// The comment bean is attached only when "items" exists, and it carries just
					// the two counts, with no comment entries.
					CommentListBean commentListBean = new CommentListBean();
					commentListBean.setTotalcomments(getStringFromJsonObject(
							jsonObject, "Totalcomments"));
					commentListBean.setTotalnumbercomments(getStringFromJsonObject(
							jsonObject, "Totalnumbercomments"));
					result.setCommentListBean(commentListBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * 得到产品列表，得到自己的产品列表
	 */
	public static PdcListBean parsePdcList(String strJson) {
		PdcListBean result = null;
		// Here the empty check sits inside the try, but the outcome is the same: null for empty
		// input or a JSONException.
		try {
			if (!TextUtils.isEmpty(strJson)) {
				result = new PdcListBean();
				JSONObject jsonObject = new JSONObject(strJson);
				result.setTotal(getStringFromJsonObject(jsonObject, "Total"));
				result.setCotal(getStringFromJsonObject(jsonObject, "cotal"));
				result.setCos(getStringFromJsonObject(jsonObject, "cos"));
				result.setTotalnumber(getStringFromJsonObject(jsonObject,
						"Totalnumber"));
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					// Unlike parseNewsItem, this builds a list even for an empty array, so a
					// present but empty "items" gives an empty list, not null.
					List<PdcItemBean> itemBeanList = new ArrayList<PdcItemBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						PdcItemBean itemBean = new PdcItemBean();
						JSONObject jsonObject2 = jsonArray.optJSONObject(i);
						itemBean.setId(getStringFromJsonObject(jsonObject2,
								"id"));
						itemBean.setTitle(getStringFromJsonObject(jsonObject2,
								"title"));
						itemBean.setPrice(getStringFromJsonObject(jsonObject2,
								"price"));
						itemBean.setThumbnail(getStringFromJsonObject(
								jsonObject2, "thumbnail"));
						itemBean.setDigest(getStringFromJsonObject(jsonObject2,
								"digest"));
						itemBean.setMembername(getStringFromJsonObject(
								jsonObject2, "membername"));
						itemBean.setMemberid(getStringFromJsonObject(
								jsonObject2, "memberid"));
						itemBean.setAddTime(getStringFromJsonObject(jsonObject2,
								"addTime"));
						itemBeanList.add(itemBean);
					}
					result.setList(itemBeanList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 得到商家的产品列表
	 */
	public static PdcListBean parsePdcListFromShop(String strJson) {
		// The top-level counts come from the comment-count keys: "Totalnumbercomments" fills total
		// and "Totalcomments" fills totalnumber. Callers reading these fields get those values.
		PdcListBean result = null;
		try {
			if (!TextUtils.isEmpty(strJson)) {
				result = new PdcListBean();
				JSONObject jsonObject = new JSONObject(strJson);
				result.setTotal(getStringFromJsonObject(jsonObject,
						"Totalnumbercomments"));
				result.setTotalnumber(getStringFromJsonObject(jsonObject,
						"Totalcomments"));
				// Products sit under "pmthumb" rather than "items", and each one fills the same
				// PdcItemBean fields as in parsePdcList.
				if (jsonObject.has("pmthumb")) {
					JSONArray jsonArray = jsonObject.optJSONArray("pmthumb");
					List<PdcItemBean> list = new ArrayList<PdcItemBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						PdcItemBean itemBean = new PdcItemBean();
						JSONObject jsonObject2 = jsonArray.optJSONObject(i);
						itemBean.setId(getStringFromJsonObject(jsonObject2,
								"id"));
						itemBean.setTitle(getStringFromJsonObject(jsonObject2,
								"title"));
						itemBean.setPrice(getStringFromJsonObject(jsonObject2,
								"price"));
						itemBean.setThumbnail(getStringFromJsonObject(
								jsonObject2, "thumbnail"));
						itemBean.setDigest(getStringFromJsonObject(jsonObject2,
								"digest"));
						itemBean.setMembername(getStringFromJsonObject(
								jsonObject2, "membername"));
						itemBean.setMemberid(getStringFromJsonObject(
								jsonObject2, "memberid"));
						itemBean.setAddTime(getStringFromJsonObject(jsonObject2,
								"addTime"));
						list.add(itemBean);
					}
					result.setList(list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 得到产品详情
	 */
	public static PdcDetailBean parsePdcDetail(String strJson) {
		// Combines three parts of one response: the first "items" element, the "mthumb" image
		// array and the top-level company fields.
		PdcDetailBean result = null;
		try {
			if (!TextUtils.isEmpty(strJson)) {
				result = new PdcDetailBean();
				JSONObject jsonObject = new JSONObject(strJson);
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(0);
						result.setId(getStringFromJsonObject(jsonObject2, "id"));
						result.setTitle(getStringFromJsonObject(jsonObject2,
								"title"));
						result.setPrice(getStringFromJsonObject(jsonObject2,
								"price"));
						result.setContent(getStringFromJsonObject(jsonObject2,
								"content"));
						result.setAddTime(getStringFromJsonObject(jsonObject2,
								"addTime"));
					}
				}
				// The thumb array is sized to "mthumb", with one slot per element in order. Two
				// entries give a two-element array, and an entry lacking "thumb" fills its slot
				// with "". An absent or empty "mthumb" leaves thumb unset.
				if (jsonObject.has("mthumb")) {
					JSONArray jsonArray = jsonObject.optJSONArray("mthumb");
					if (jsonArray != null && jsonArray.length() > 0) {
						String[] thumb = new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.optJSONObject(i);
							thumb[i] = getStringFromJsonObject(jsonObject2,
									"thumb");
						}
						result.setThumb(thumb);
					}
				}
				// These three company fields are read from the top level whether or not "items"
				// exists, and default to "".
				result.setGs_id(getStringFromJsonObject(jsonObject, "gs_id"));
				result.setGsName(getStringFromJsonObject(jsonObject, "gsName"));
				result.setGstel(getStringFromJsonObject(jsonObject, "gstel"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 得到商家的评论信息
	 */
	public static CommentListBean parseCommentList(String strJson) {
		// Comment entries live under "comments", and the two counts are read even when that array
		// is absent.
		CommentListBean result = null;
		try {
			if (!TextUtils.isEmpty(strJson)) {
				result = new CommentListBean();
				JSONObject jsonObject = new JSONObject(strJson);
				result.setTotalcomments(getStringFromJsonObject(jsonObject,
						"Totalcomments"));
				result.setTotalnumbercomments(getStringFromJsonObject(
						jsonObject, "Totalnumbercomments"));
				if (jsonObject.has("comments")) {
					JSONArray jsonArray = jsonObject.optJSONArray("comments");
					// A present but empty "comments" array still gives an empty list.
					List<CommentItemBean> list = new ArrayList<CommentItemBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(i);
						CommentItemBean itemBean = new CommentItemBean();
						itemBean.setId(getStringFromJsonObject(jsonObject2,
								"id"));
						itemBean.setContent(getStringFromJsonObject(jsonObject2,
								"content"));
						itemBean.setMailbox(getStringFromJsonObject(jsonObject2,
								"mailbox"));
						itemBean.setThumbnail(getStringFromJsonObject(
								jsonObject2, "thumbnail"));
						itemBean.setAddTime(getStringFromJsonObject(jsonObject2,
								"addTime"));
						list.add(itemBean);
					}
					result.setList(list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 得到商家列表
	 */
	public static ShopListBean parseShopList(String strJson) {
		// Reads five paging fields before the items; all are kept as strings, with "" when absent.
		ShopListBean result = null;
		try {
			if (!TextUtils.isEmpty(strJson)) {
				result = new ShopListBean();
				JSONObject jsonObject = new JSONObject(strJson);
				result.setTotal(getStringFromJsonObject(jsonObject, "Total"));
				result.setCotal(getStringFromJsonObject(jsonObject, "cotal"));
				result.setTotalnumber(getStringFromJsonObject(jsonObject,
						"Totalnumber"));
				result.setTpage(getStringFromJsonObject(jsonObject, "Tpage"));
				result.setPagenumber(getStringFromJsonObject(jsonObject,
						"pagenumber"));
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					List<ShopItemBean> itemBeanList = new ArrayList<ShopItemBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(i);
						ShopItemBean itemBean = new ShopItemBean();
						itemBean.setId(getStringFromJsonObject(jsonObject2,
								"id"));
						itemBean.setCompany(getStringFromJsonObject(jsonObject2,
								"company"));
						itemBean.setMailbox(getStringFromJsonObject(jsonObject2,
								"mailbox"));
						itemBean.setThumbnail(getStringFromJsonObject(
								jsonObject2, "thumbnail"));
						itemBean.setSheng(getStringFromJsonObject(jsonObject2,
								"sheng"));
						itemBean.setShengname(getStringFromJsonObject(
								jsonObject2, "shengname"));
						itemBean.setShi(getStringFromJsonObject(jsonObject2,
								"shi"));
						// As in parseShopDetail, the key "abstract" fills setAbstracts.
						itemBean.setAbstracts(getStringFromJsonObject(
								jsonObject2, "abstract"));
						itemBean.setAddress(getStringFromJsonObject(jsonObject2,
								"address"));
						itemBean.setAvip(getStringFromJsonObject(jsonObject2,
								"avip"));
						itemBeanList.add(itemBean);
					}
					result.setList(itemBeanList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 得到求购列表，得到自己的求购列表
	 */
	public static QiuGouListBean parseQiuGouList(String strJson) {
		// Has the same shape as parseNewsList but builds QiuGouItemBean entries, and it keeps an
		// empty list when "items" is empty.
		QiuGouListBean result = null;
		try {
			if (!TextUtils.isEmpty(strJson)) {
				result = new QiuGouListBean();
				JSONObject jsonObject = new JSONObject(strJson);

				result.setTotal(getStringFromJsonObject(jsonObject, "Total"));
				result.setTotalnumber(getStringFromJsonObject(jsonObject,
						"Totalnumber"));
				result.setTpage(getStringFromJsonObject(jsonObject, "Tpage"));
				result.setPagenumber(getStringFromJsonObject(jsonObject,
						"pagenumber"));

				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					List<QiuGouItemBean> itemBeanList = new ArrayList<QiuGouItemBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						QiuGouItemBean itemBean = new QiuGouItemBean();
						JSONObject jsonObject2 = jsonArray.optJSONObject(i);
						itemBean.setId(getStringFromJsonObject(jsonObject2,
								"id"));
						itemBean.setTypeId(getStringFromJsonObject(jsonObject2,
								"typeId"));
						itemBean.setTitle(getStringFromJsonObject(jsonObject2,
								"title"));
						itemBean.setDigest(getStringFromJsonObject(jsonObject2,
								"digest"));
						itemBean.setContent(getStringFromJsonObject(jsonObject2,
								"content"));
						itemBean.setAddTime(getStringFromJsonObject(jsonObject2,
								"addTime"));
						itemBeanList.add(itemBean);
					}
					result.setList(itemBeanList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 得到商家的求购信息列表
	 */
	public static QiuGouListBean parseQiuGouListFromShop(String strJson) {
		// Mirrors parsePdcListFromShop: entries come from "pmbuy", "Totalnumbercommentsb" fills
		// total and "Totalcommentsb" fills totalnumber.
		QiuGouListBean result = null;
		try {
			if (!TextUtils.isEmpty(strJson)) {
				result = new QiuGouListBean();
				JSONObject jsonObject = new JSONObject(strJson);
				result.setTotal(getStringFromJsonObject(jsonObject,
						"Totalnumbercommentsb"));
				result.setTotalnumber(getStringFromJsonObject(jsonObject,
						"Totalcommentsb"));
				if (jsonObject.has("pmbuy")) {
					JSONArray jsonArray = jsonObject.optJSONArray("pmbuy");
					List<QiuGouItemBean> list = new ArrayList<QiuGouItemBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						QiuGouItemBean itemBean = new QiuGouItemBean();
						JSONObject jsonObject2 = jsonArray.optJSONObject(i);
						itemBean.setId(getStringFromJsonObject(jsonObject2,
								"id"));
						itemBean.setTypeId(getStringFromJsonObject(jsonObject2,
								"typeId"));
						itemBean.setTitle(getStringFromJsonObject(jsonObject2,
								"title"));
						itemBean.setDigest(getStringFromJsonObject(jsonObject2,
								"digest"));
						itemBean.setContent(getStringFromJsonObject(jsonObject2,
								"content"));
						itemBean.setAddTime(getStringFromJsonObject(jsonObject2,
								"addTime"));
						list.add(itemBean);
					}
					result.setList(list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 得到求购详情
	 */
	public static QiuGouDetailBean parseQiuGouDetail(String strJson) {
		// Follows the single-record pattern: only the first "items" element is read. A missing or
		// empty "items" gives an empty bean, and empty input or malformed JSON gives null.
		QiuGouDetailBean result = null;
		if (!TextUtils.isEmpty(strJson)) {
			result = new QiuGouDetailBean();
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				if (jsonObject.has("items")) {
					JSONArray jsonArray = jsonObject.optJSONArray("items");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject jsonObject2 = jsonArray.optJSONObject(0);
						result.setId(getStringFromJsonObject(jsonObject2, "id"));
						result.setTypeId(getStringFromJsonObject(jsonObject2,
								"typeId"));
						result.setTitle(getStringFromJsonObject(jsonObject2,
								"title"));
						result.setDigest(getStringFromJsonObject(jsonObject2,
								"digest"));
						result.setContent(getStringFromJsonObject(jsonObject2,
								"content"));
						result.setThumbnail(getStringFromJsonObject(jsonObject2,
								"thumbnail"));
						result.setContact(getStringFromJsonObject(jsonObject2,
								"contact"));
						result.setTel(getStringFromJsonObject(jsonObject2, "tel"));
						result.setAddTime(getStringFromJsonObject(jsonObject2,
								"addTime"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

}
