/*
 * Feeds hand-written server answers to the JSON parsers and checks the field mapping, including
 * odd key names, a typo fallback and what comes back for broken input.
 */
package pts.PhoneGap.namespace_2935.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pts.PhoneGap.namespace_2935.data.BannerItemBean;
import pts.PhoneGap.namespace_2935.data.LoginResultBean;
import pts.PhoneGap.namespace_2935.data.NewsListBean;
import pts.PhoneGap.namespace_2935.data.PdcListBean;
import pts.PhoneGap.namespace_2935.data.QiuGouListBean;
import pts.PhoneGap.namespace_2935.data.ResultBean;

@RunWith(RobolectricTestRunner.class)
public class ParseDataTest {

	@Test
	public void listsKeepPagingKeysAndItems() {
		// Paging counts are kept as the strings the server sends, not as numbers.
		NewsListBean news = ParseData.parseNewsList("{\"Total\":\"3\",\"Totalnumber\":\"25\",\"Tpage\":\"1\","
				+ "\"pagenumber\":\"10\",\"items\":[{\"id\":\"7\",\"title\":\"T7\",\"addTime\":\"2014-01-02\"},"
				+ "{\"id\":\"8\",\"title\":\"T8\"}]}");
		assertEquals("3", news.getTotal());
		assertEquals("25", news.getTotalnumber());
		assertEquals("1", news.getTpage());
		assertEquals("10", news.getPagenumber());
		assertEquals(2, news.getList().size());
		assertEquals("7", news.getList().get(0).getId());
		assertEquals("2014-01-02", news.getList().get(0).getAddTime());
		assertEquals("T8", news.getList().get(1).getTitle());
		// An item without addTime gives an empty string, not null.
		assertEquals("", news.getList().get(1).getAddTime());

		// Product lists also carry the extra count keys cotal and cos.
		PdcListBean pdc = ParseData.parsePdcList("{\"Total\":\"2\",\"Totalnumber\":\"11\",\"cotal\":\"4\","
				+ "\"cos\":\"5\",\"items\":[{\"id\":\"1\",\"title\":\"P\",\"price\":\"9.5\",\"thumbnail\":\"http://h/p.png\"}]}");
		assertEquals("2", pdc.getTotal());
		assertEquals("11", pdc.getTotalnumber());
		assertEquals("4", pdc.getCotal());
		assertEquals("5", pdc.getCos());
		assertEquals("9.5", pdc.getList().get(0).getPrice());
		assertEquals("http://h/p.png", pdc.getList().get(0).getThumbnail());
	}

	@Test
	public void bannerUrlIsTextOrLinkAndAMissingUrlDropsTheList() throws Exception {
		// A banner url is either a plain string or an object whose name and id are split into
		// url_name and url_id.
		List<BannerItemBean> banners = ParseData.parseBannerList(new JSONArray("[{\"title\":\"a\",\"url\":\"www.x.cn\"},"
				+ "{\"title\":\"b\",\"url\":{\"name\":\"member_opt\",\"id\":\"3\"}}]"));
		assertEquals("www.x.cn", banners.get(0).getUrl());
		assertEquals("member_opt", banners.get(1).getUrl_name());
		assertEquals("3", banners.get(1).getUrl_id());
		// With an object url, the plain url stays null.
		assertNull(banners.get(1).getUrl());

		// One banner without any url makes the parser return null for the whole list, not just
		// skip that entry.
		assertNull(ParseData.parseBannerList(new JSONArray("[{\"title\":\"a\",\"url\":\"www.x.cn\"},{\"title\":\"b\"}]")));
	}

	@Test
	public void shopListsReadTheCrossedCountKeys() {
		// Shop product counts come from crossed keys: Totalnumbercomments fills total and
		// Totalcomments fills totalnumber.
		PdcListBean pdc = ParseData.parsePdcListFromShop("{\"Totalnumbercomments\":\"2\",\"Totalcomments\":\"13\","
				+ "\"pmthumb\":[{\"id\":\"5\",\"title\":\"P5\"}]}");
		assertEquals("2", pdc.getTotal());
		assertEquals("13", pdc.getTotalnumber());
		assertEquals("P5", pdc.getList().get(0).getTitle());

		// Wanted lists read the b-suffixed keys, so the plain Totalnumbercomments value 9 is
		// ignored here.
		QiuGouListBean buy = ParseData.parseQiuGouListFromShop("{\"Totalnumbercommentsb\":\"1\",\"Totalcommentsb\":\"4\","
				+ "\"Totalnumbercomments\":\"9\",\"pmbuy\":[{\"id\":\"6\",\"content\":\"C6\"}]}");
		assertEquals("1", buy.getTotal());
		assertEquals("4", buy.getTotalnumber());
		assertEquals("C6", buy.getList().get(0).getContent());
	}

	@Test
	public void resultAndLoginAnswers() {
		// When both are present, message wins over the misspelled massage.
		assertEquals("m", ParseData.parseResult("{\"returns\":\"false\",\"message\":\"m\",\"massage\":\"x\"}").getMessage());
		// With only massage present, its text still ends up as the message.
		ResultBean typo = ParseData.parseResult("{\"returns\":\"false\",\"massage\":\"账号已存在\"}");
		assertEquals("false", typo.getReturns());
		assertEquals("账号已存在", typo.getMessage());

		LoginResultBean login = ParseData.parseLoginResult("{\"returns\":\"ok\",\"message\":\"tok\",\"ptsid\":\"12\",\"iscom\":\"1\"}");
		assertEquals("ok", login.getReturns());
		assertEquals("tok", login.getMessage());
		assertEquals("12", login.getPtsid());
		// The iscom key is exposed as the login type.
		assertEquals("1", login.getType());
	}

	@Test
	public void malformedInput() {
		// Empty, non-JSON and truncated answers give null rather than throwing.
		assertNull(ParseData.parseResult(""));
		assertNull(ParseData.parseResult("<html>"));
		assertNull(ParseData.parseLoginResult("ok"));
		assertNull(ParseData.parseNewsList("{\"items\":"));
		assertNull(ParseData.parsePdcList("error"));
		// A type list needs an object root with a non-empty items array; a bare array or an empty
		// items array gives null.
		assertNull(ParseData.parseTypeList("[]"));
		assertNull(ParseData.parseTypeList("{\"items\":[]}"));
		// The home parser, unlike the others, still returns an object for text that is not JSON.
		assertNotNull(ParseData.parseHomeBean("not json"));
		// A key that cannot be read gives an empty string.
		assertEquals("", ParseData.getStringFromStr("not json", "returns"));
	}
}
