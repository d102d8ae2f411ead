/*
 * Unit tests cover Authenticate headers: the round trip, the expiry of an old timestamp and the
 * refusal of malformed input. They also check the password XOR encryption against an MD5 key, the
 * product comparators, price string trimming, mobile number checks and saving the token in
 * preferences.
 */
package com.syrebex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.syrebex.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * The signing key is given Base64-encoded, the form simAuth and checkSign take.
	 */
	private static final String SECRET = Base64.encodeToString("secret-key".getBytes(), Base64.NO_WRAP);

	@Test
	public void authorizationHeaderParsesBackAndChecksItsSignature() throws Exception {
		String header = Authenticate.simAuth("abcdefghijklmnopqrstuv", SECRET);
		Authenticate auth = new Authenticate(header);
		assertEquals("abcdefghijklmnopqrstuv", auth.getToken());
		// The parsed timestamp must be within five seconds of now, in seconds.
		assertTrue(Math.abs(new Date().getTime() / 1000 - auth.getTimestamp()) < 5);
		assertTrue(auth.checkSign(SECRET));
		assertFalse(auth.checkSign(Base64.encodeToString("other".getBytes(), Base64.NO_WRAP)));
		assertFalse(auth.isExpired());
		// A null token produces no header at all.
		assertNull(Authenticate.simAuth(null, SECRET));
	}

	@Test
	public void oldTimestampIsExpiredAndMalformedHeadersAreRefused() throws Exception {
		// Sixteen minutes in the past, written as four little-endian bytes; for example,
		// 0x01020304 becomes 04 03 02 01, then Base64 with the padding removed.
		int old = (int) (new Date().getTime() / 1000) - 16 * 60;
		byte[] ts = {(byte) old, (byte) (old >> 8), (byte) (old >> 16), (byte) (old >> 24)};
		String tstr = Base64.encodeToString(ts, Base64.NO_WRAP).replace("=", "");
		Authenticate auth = new Authenticate("51DY abcdefghijklmnopqrstuv:" + tstr + ":abcdefghijklmnopqrstuv");
		assertEquals(old, (int) auth.getTimestamp());
		assertTrue(auth.isExpired());
		// The bad cases are a wrong scheme, too few colon-separated parts and a short token; any
		// exception counts as a refusal.
		for (String bad : new String[] {"Bearer x", "51DY a:b", "51DY short:" + tstr + ":abcdefghijklmnopqrstuv"}) {
			boolean refused = false;
			try {
				new Authenticate(bad);
			} catch (Exception expected) {
				refused = true;
			}
			assertTrue(bad, refused);
		}
	}

	@Test
	public void encryptedPasswordDecodesWithTheSameKey() {
		// Undoing the encryption XORs each byte with the MD5 digest of the id's decimal text,
		// cycling the key, so byte 16 uses key[0] again. The non-ASCII character covers multi-byte
		// input.
		String sign = Authenticate.encryptPassword(123456, "pässword1");
		byte[] bytes = Base64.decode(sign, Base64.DEFAULT);
		byte[] key = MD5Util.getMD5Digest("123456".getBytes());
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= key[i % key.length];
		}
		assertArrayEquals("pässword1".getBytes(), bytes);
		// The lowercase hex form is 32 digits long.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMD5String("123456"));
	}

	@Test
	public void comparatorsOrderByFirstYieldLevelAndPrice() {
		// c has no yields, and every ordering puts it lowest: first ascending, last descending.
		// a's yield and price of 6.5 and 50000 are below b's 8 and 1000000.
		Product a = product("{productId:1,level:3,yields:[{term:3,yield:6.5,price:50000}]}");
		Product b = product("{productId:2,level:5,yields:[{term:6,yield:8,price:1000000}]}");
		Product c = product("{productId:3,level:1,yields:[]}");
		assertOrder(Comparators.getYieldASC(), c, a, b);
		assertOrder(Comparators.getYieldDESC(), b, a, c);
		assertOrder(Comparators.getLevelASC(), c, a, b);
		assertOrder(Comparators.getLevelDESC(), b, a, c);
		assertOrder(Comparators.getPriceASC(), c, a, b);
		assertOrder(Comparators.getPriceDESC(), b, a, c);
	}

	@Test
	public void priceStringsMobileNumbersAndSavedToken() {
		// Trailing zeros and a bare ".0" are removed, so "2.50" gives "2.5"; whole numbers pass
		// unchanged.
		assertEquals("5", Utils.dealPriceString("5.0"));
		assertEquals("2.5", Utils.dealPriceString("2.50"));
		assertEquals("9999", Utils.dealPriceString("9999.0"));
		assertEquals("100", Utils.dealPriceString("100"));
		// Accepted numbers have 11 digits and start with 1; a leading 2, ten digits or a letter
		// are refused.
		assertTrue(Utils.isMobileNumber("13800138000"));
		assertFalse(Utils.isMobileNumber("23800138000"));
		assertFalse(Utils.isMobileNumber("1380013800"));
		assertFalse(Utils.isMobileNumber("1380013800a"));
		android.content.Context context = RuntimeEnvironment.getApplication();
		assertNull(Utils.getToken4Sp(context));
		Utils.saveToken2Sp(context, "abcdefghijklmnopqrstuv", SECRET);
		// The stored token is a complete header built from the token and key.
		assertTrue(Utils.getToken4Sp(context).startsWith("51DY abcdefghijklmnopqrstuv:"));
		// Saving nulls clears the stored token.
		Utils.saveToken2Sp(context, null, null);
		assertNull(Utils.getToken4Sp(context));
	}

	private static Product product(String json) {
		return JsonTools.fromJson(json, Product.class);
	}

	/**
	 * The list is reversed before sorting, so a comparator that leaves the order unchanged fails
	 * the check.
	 */
	private static void assertOrder(Comparator<Product> comparator, Product... expected) {
		List<Product> list = new ArrayList<>(Arrays.asList(expected));
		Collections.reverse(list);
		Collections.sort(list, comparator);
		assertEquals(Arrays.asList(expected), list);
	}
}
