package com.torraro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Date;

public final class NetUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 请求url,失败时重试,返回缓存在内存中的响应内容,失败返回null
	 * 连接只注册http: 系统自带的旧版org.apache.http.conn.ssl类与httpclient 4.5的SSL类冲突
	 */
	public static HttpEntity fetchWithRetry(Context context, String url) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(15000)
				.setSocketTimeout(30000).build();
		for (int i = 0; i < 3; i++) {
			CloseableHttpClient client = HttpClients.custom()
					.setConnectionManager(new BasicHttpClientConnectionManager(
							RegistryBuilder.<ConnectionSocketFactory> create()
									.register("http", PlainConnectionSocketFactory.getSocketFactory())
									.build()))
					.setDefaultRequestConfig(config).build();
			try {
				HttpResponse response = client.execute(new HttpGet(url));
				int status = response.getStatusLine().getStatusCode();
				if (status >= 200 && status < 300 && response.getEntity() != null) {
					return new BufferedHttpEntity(response.getEntity());
				}
				Logger.log(NetUtils.class, "status " + status + " " + url);
			} catch (Exception e) {
				Logger.log(NetUtils.class, e.getMessage());
			} finally {
				try {
					client.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	public static boolean downloadFile(Context context, String url, File dir,
			String name) {
		HttpEntity entity = fetchWithRetry(context, url);
		if (entity == null) {
			return false;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		InputStream is = null;
		OutputStream os = null;
		try {
			is = entity.getContent();
			os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			os.flush();
			return true;
		} catch (IOException e) {
			Logger.log(NetUtils.class, e.getMessage());
			file.delete();
			return false;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
	}

	public static String readStream(InputStream is) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			Logger.log(NetUtils.class, e.getMessage());
			return null;
		}
	}

	public static boolean moveFile(File dest, File src) {
		if (dest.exists()) {
			dest.delete();
		}
		return src.renameTo(dest);
	}

	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				sb.append(Integer.toHexString((bytes[i] >> 4) & 0xf));
				sb.append(Integer.toHexString(bytes[i] & 0xf));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}

	// 两个日期相差的整天数(a - b)
	public static int daysBetween(Date a, Date b) {
		return (int) Math.floor((a.getTime() - b.getTime()) / 86400000.0);
	}

	public static String getAdsId(Context context) {
		return getMetaData(context, "ADS_ID");
	}

	public static String getAppId(Context context) {
		return getMetaData(context, "APP_ID");
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null && metaData.get(name) != null) {
				return metaData.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.log(NetUtils.class, e.getMessage());
		}
		return "";
	}

	public static void launchPackage(Context context, String pkg) {
		launchPackageStrict(context, pkg);
	}

	public static boolean launchPackageStrict(Context context, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
