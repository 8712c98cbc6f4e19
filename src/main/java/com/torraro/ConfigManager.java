/*
 * Loads the endpoint URLs from the bundled url.properties asset and decrypts each value with
 * CryptoUtils. It keeps them in public fields on a singleton that is created once, on the first
 * getInstance call. getInstance also records the latest context, which reportError uses to build
 * an error-report request and send it through NetUtils with retries. Loading failures are only
 * printed, so every field after the failing key stays null.
 */
package com.torraro;

import android.content.Context;
import android.text.TextUtils;

import com.torraro.download.CryptoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public final class ConfigManager {
	private static ConfigManager instance = null;
	/**
	 * Replaced on every getInstance call, so reportError uses whichever context was passed last.
	 */
	private static Context appContext;
	
	/**
	 * Filled from keys ub1 through ub10, in that order.
	 */
	public String[] extraUrls;
	public String configUrl;
	public String offersUrl;
	public String pushUrl;
	public String updateUrl;
	public String urlEighth;
	public String urlTenth;
	public String urlEleventh;
	public String urlTwelfth;
	public String urlThirteenth;
	public String urlFourteenth;
	public String installReportUrl;
	public String reportUrl;
	public String urlSixteenth;
	public String urlSeventeenth;
	public String urlEighteenth;
	public String urlNineteenth;
	public String urlTwentieth;
	
	private ConfigManager(Context context) {
		try {
			// getString throws for an absent key. The general catch below swallows that exception,
			// so all later fields stay null.
			InputStream in = context.getAssets().open("url.properties");
			PropertyResourceBundle properties = new PropertyResourceBundle(in);
			in.close();
			configUrl = decryptValue("<decryption-key>", properties.getString("u1"));
			offersUrl = decryptValue("<decryption-key>", properties.getString("u2"));
			pushUrl = decryptValue("<decryption-key>", properties.getString("u6"));
			updateUrl = decryptValue("<decryption-key>", properties.getString("u7"));
			urlEighth = decryptValue("<decryption-key>", properties.getString("u8"));
			urlTenth = decryptValue("<decryption-key>", properties.getString("u10"));
			urlEleventh = decryptValue("<decryption-key>", properties.getString("u11"));
			urlTwelfth = decryptValue("<decryption-key>", properties.getString("u12"));
			urlThirteenth = decryptValue("<decryption-key>", properties.getString("u13"));
			urlFourteenth = decryptValue("<decryption-key>", properties.getString("u14"));
			installReportUrl = decryptValue("<decryption-key>", properties.getString("u9"));
			reportUrl = decryptValue("<decryption-key>", properties.getString("u15"));
			urlSixteenth = decryptValue("<decryption-key>", properties.getString("u16"));
			urlSeventeenth = decryptValue("<decryption-key>", properties.getString("u17"));
			urlEighteenth = decryptValue("<decryption-key>", properties.getString("u18"));
			urlNineteenth = decryptValue("<decryption-key>", properties.getString("u19"));
			urlTwentieth = decryptValue("<decryption-key>", properties.getString("u20"));
			// The array size fixes how many ubN keys are read, here ten.
			extraUrls = new String[10];
			
			for (int i = 0; i < this.extraUrls.length; i++) {
				this.extraUrls[i] = decryptValue("<decryption-key>",
						properties.getString("ub" + (i + 1)));
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ConfigManager getInstance(Context context) {
		appContext = context;
		if (instance == null) {
			instance = new ConfigManager(appContext);
		}
		
		return instance;
	}
	
	/**
	 * Falls back to the raw property text when decryption throws, so a value stored unencrypted in
	 * the asset is used as is.
	 */
	private static String decryptValue(String key, String s) {
		try {
			return CryptoUtils.decrypt(key, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public final void reportError(String message) {
		// Prefixes the host package name, so "bad json" becomes "com.example.app:bad json".
		message = appContext.getPackageName() + ":" + message;
		// The app id is appended directly to reportUrl, followed by type=3 and the URI-encoded
		// message.
		String url = this.reportUrl + NetUtils.getAppId(appContext)
				+ "&type=3&message=" + android.net.Uri.encode(message);
		if (!TextUtils.isEmpty(url)) {
			HttpEntity entity = NetUtils.fetchWithRetry(appContext, url);
			if (entity != null) {
				try {
					// The response body is read and discarded; only sending the request matters
					// here.
					EntityUtils.toString(entity);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
