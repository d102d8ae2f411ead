/*
 * Builds every endpoint URL from one base address through build, which appends only query
 * parameters that have a value. Upload URLs add a year-month folder taken from the file's creation
 * time.
 */
package com.syrebex.init;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接口地址。空的参数不拼进地址，参数值做 URL 编码。
 */
public class Urls {

	public static final String BASE = "http://api.app.example/";

	/**
	 * path 后面依次是参数名和参数值。
	 */
	private static String build(String path, Object... params) {
		StringBuilder sb = new StringBuilder(BASE).append(path);
		char sep = '?';
		// params are read as name/value pairs, so their count must be even.
		for (int i = 0; i < params.length; i += 2) {
			Object value = params[i + 1];
			// Null and empty values are skipped, so build("ranks", "cate", "") gives the base plus
			// "ranks" with no '?'.
			if (value == null || value.toString().equals("")) {
				continue;
			}
			try {
				sb.append(sep).append(params[i]).append('=')
						.append(URLEncoder.encode(value.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			// The separator becomes '&' only after a parameter is written, so the first kept
			// parameter always gets '?'.
			sep = '&';
		}
		return sb.toString();
	}

	public static String getBannerUrl() {
		return build("banners");
	}

	public static String getProductsUrl(int page, String size, String term, String fund,
			String cate, String prov, String filter, String type, String keyword, String order) {
		// page is an int and never empty, so it is always sent, even when it is 0.
		return build("products", "page", page, "size", size, "term", term, "fund", fund,
				"cate", cate, "prov", prov, "filter", filter, "type", type, "keyword", keyword,
				"order", order);
	}

	public static String getProductsRecommendationUrl(int page, String size, String term,
			String fund, String cate, String prov, String order) {
		return build("products/recommend", "page", page, "size", size, "term", term,
				"fund", fund, "cate", cate, "prov", prov, "order", order);
	}

	public static String getSearchUrl(int page, String size, String term, String fund,
			String order, String clazz, String type, String keyword) {
		return build("products/search", "page", page, "size", size, "term", term, "fund", fund,
				"order", order, "clazz", clazz, "type", type, "keyword", keyword);
	}

	public static String getAllpUrl(int page, String size, String cate, String filter,
			String order) {
		return build("products/all", "page", page, "size", size, "cate", cate,
				"filter", filter, "order", order);
	}

	public static String getProductUrl(int productId) {
		// The id goes into the path, not the query.
		return build("products/" + productId);
	}

	public static String getRankUrl(String cate) {
		return build("ranks", "cate", cate);
	}

	public static String getClazzUrl() {
		return build("clazz");
	}

	/**
	 * 上传文件按创建时间（秒）的年月分目录：upload/yyyyMM/name
	 */
	public static String getIconUrl(String name, long createTime) {
		// createTime is in seconds and Date expects milliseconds. The month comes from the
		// device's default time zone, and the name is appended without encoding.
		return build("upload/" + new SimpleDateFormat("yyyyMM").format(new Date(createTime * 1000))
				+ "/" + name);
	}

	public static String getFileUrl(String fileTmp, long createTime) {
		// Uploaded files use the same folder scheme as icons.
		return getIconUrl(fileTmp, createTime);
	}

	public static String getStrategyListUrl(int type, int page, int size) {
		return build("articles", "type", type, "page", page, "size", size);
	}

	public static String getStrategyUrl(int articleId) {
		return build("articles/" + articleId);
	}

	public static String getConsultantUrl() {
		return build("consultant");
	}

	public static String getUserMobileIsExist(String mobile) {
		return build("user/exist", "mobile", mobile);
	}

	public static String getCodeUrl() {
		return build("user/code");
	}

	public static String getRegisterUrl() {
		return build("user/register");
	}

	public static String getLoginUrl() {
		return build("user/login");
	}

	public static String getOrderUrl() {
		return build("orders");
	}
}
