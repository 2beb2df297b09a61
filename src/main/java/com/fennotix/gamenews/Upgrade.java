/*
 * Checks a dispatch server for a newer app version and, when one exists, fetches its details and
 * checks whether a matching APK is already in the public Downloads directory.
 * getUpgradeVersionInfo drives the flow. First, getUpgradeInfo posts a signed JSON query and
 * stores the returned info URL, hash and hash type in fields. Then getUpdatedInfo downloads and
 * parses that info, and checkFileConsistency compares the local file's MD5 with the one the info
 * gives. The network calls run synchronously on the calling thread.
 */
package com.fennotix.gamenews;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.fennotix.common.base.HttpRequestUtil;
import com.fennotix.common.util.LOG;
import com.fennotix.common.util.ToolUtil;
import com.fennotix.gamenews.protocol.Communication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Formatter;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade {
	public static final String TAG = Upgrade.class.getSimpleName();
	protected static final boolean DEBUG = false;

	/**
	 * Values of the errorcode field in the server's reply: 200 carries the version info location,
	 * and 201 carries none.
	 */
	public static final int STATUS_HAS_NEWER = 200;
	public static final int STATUS_NO_NEWER = 201;
	
	private static final String APP_NAME = "gamenews";
	private static final String UPGRADE_TYPE = "2001";
	private static final String UUID_FLAG = "uuid";

	/**
	 * Read timeout in milliseconds, applied only to the GET in getUpdatedInfo.
	 */
	public static int GETTING_HTTP_DATA_TIMEOUT = 5 * 1000;	

	/**
	 * The three placeholders are filled in getUpgradeInfo with the app name, the underscored uuid
	 * and the signature token.
	 */
	public static String URL_FORMAT = "http://api.example/dispatch/{0}/{1}/{2}/";
	public static String URL_TEST_FORMAT = "http://dispatcher.example/{0}/{1}/{2}/";

	private String verInfoUrl;
	private String verHash;
	private int	hashType;
	private JSONObject newerVersionInfo;

	private Context context;

	public Upgrade(Context context) {
		this.context = context;
	}

	public JSONObject getNewerVersionInfo() {
		return this.newerVersionInfo;
	}

	public void setNewerVersionInfo(JSONObject newerVersionInfo) {
		this.newerVersionInfo = newerVersionInfo;
	}

	/**
	 * Returns false at once when no uuid is stored. Returns true for codes 200 and 201, and false
	 * for any other code or any caught exception. Code 201 clears the fields, so
	 * getUpgradeVersionInfo finds an empty URL.
	 */
	private boolean getUpgradeInfo() {
		boolean isNormal = false;

		String uuidString = MyApp.getPrefs().getString(Upgrade.UUID_FLAG, null);
		if (uuidString == null) {
			return false;
		}

		// Dashes become underscores before the uuid is used, both in the URL path and in the
		// signed string.
		uuidString = uuidString.replace('-', '_');

		try {
			JSONObject query = new JSONObject();
			
			final String PACKAGE_NAME = this.context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(PACKAGE_NAME, 0);
			Formatter formatter = new Formatter();
			// The version code is zero-padded to nine digits; for example, 42 becomes "000000042".
			query.put("clientver",
					formatter.format("%09d", packageInfo.versionCode).toString());
			formatter.close();
			
			query.put("supplyid", MyApp.getChildSupplyId());

			JSONObject dataJson = new JSONObject();
			dataJson.put("type", UPGRADE_TYPE);	// Upgrade type.
			dataJson.put("query", query);
			dataJson.put("version", 1);

			String paraContent = dataJson.toString();

			LOG.i(TAG, paraContent);

			String alohaUrl = null;
			boolean isUpgradeTest = MyApp.isUpgradeTest();
			if (isUpgradeTest) {
				alohaUrl = URL_TEST_FORMAT;
			} else {
				alohaUrl = URL_FORMAT;
			}

			// The token is computed over the same underscored uuid that goes into the URL,
			// followed by the serialized request JSON, so both must be final before this line.
			String secToken = generateSecureParas(uuidString + paraContent);
			String urlPath = MessageFormat.format(alohaUrl,
					APP_NAME, uuidString, secToken);

			HashMap<String, String> headerParas = Communication.getHttpHeaderParas();
			
			LOG.i(TAG, "urlPath: " + urlPath);

			HttpRequestUtil request = new HttpRequestUtil(urlPath);

			request.addHeader(headerParas);
			request.setPostBody(dataJson);

			String returnString = request.getString();
			LOG.i(TAG, returnString);

			JSONObject jsonReturnPara = new JSONObject(returnString);
			final int resultCode = jsonReturnPara.getInt("errorcode");
			if (resultCode == STATUS_HAS_NEWER) {
				isNormal = true;
				this.verInfoUrl = jsonReturnPara.getString("data");
				this.verHash = jsonReturnPara.getString("hash");
				this.hashType = jsonReturnPara.getInt("hashtype");

				LOG.i(TAG, MessageFormat.format(
						"errorcode: {0} verInfoUrl: {1}, verHash: {2}, hashType: {3}",
						resultCode ,this.verInfoUrl, this.verHash, this.hashType));
			} else if (resultCode == STATUS_NO_NEWER) {
				isNormal = true;
				this.verInfoUrl = null;
				this.verHash = null;
				this.hashType = 0;

				LOG.i(TAG, MessageFormat.format("errorcode: {0}", resultCode));
			} else {
				isNormal = false;
				LOG.e(TAG, "Error return code " + resultCode);
			}

			if (isNormal) {
				return true;
			}
		} catch (JSONException e) {
			LOG.e(TAG, e );
		} catch (IOException e) {
			LOG.e(TAG, e);
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e(TAG, e);
		}

		return false;
	}

	/**
	 * Appends a fixed suffix to the input and returns the result of ToolUtil.getStringSha1.
	 */
	public String generateSecureParas(String paramsString) {
		String version = "YOUR_SIGNING_SALT";
		paramsString += version;
		return ToolUtil.getStringSha1(paramsString);
	}
	
	/**
	 * Performs a GET on the given URL, sets only a read timeout, and parses the body with
	 * AppUpdatingParser.parseXml. Returns null when a URL, protocol or I/O error is caught.
	 */
	private JSONObject getUpdatedInfo(String updateUrl) {
		URL url;
		JSONObject resultJo = null;

		try {
			url = new URL(updateUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(GETTING_HTTP_DATA_TIMEOUT);
			conn.setRequestMethod("GET");
			InputStream inputStream = conn.getInputStream();
			AppUpdatingParser service = new AppUpdatingParser();

			resultJo = service.parseXml(inputStream);
			inputStream.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			LOG.e(TAG, e);
		} catch (ProtocolException e) {
			LOG.e(TAG, e);
		} catch (IOException e) {
			LOG.e(TAG, e);
		}

		return resultJo;
	}

	/**
	 * Returns true only when the newer-version info was fetched and its "version" field read. It
	 * adds "exists" as the string "true" or "false", plus "filepath" when the local file matches.
	 */
	public boolean getUpgradeVersionInfo() {
		boolean isNormal = getUpgradeInfo();	

		if (isNormal) { 
			if (!TextUtils.isEmpty(this.verInfoUrl)) { 
				JSONObject verInfo = getUpdatedInfo(this.verInfoUrl);

				if (verInfo != null) {
					try {
						newerVersionInfo = verInfo;

						// We get the the newer version info, now we should
						// check if there is such upgrade packet or not.
						int versionCode = newerVersionInfo.getInt("version");
						
						// For example, versionCode 15 gives the package name followed by
						// "_15.apk".
						String fileName = context.getPackageName()
								+ "_" + Integer.toString(versionCode) + ".apk";
						File bb = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS);
						String filePath = bb.getAbsolutePath() + File.separator + fileName;
						File file = new File(filePath);
						boolean isExist = false;

						if (file.exists() && file.isFile()) {
							// Only an existing regular file is MD5-checked; otherwise the flag
							// stays false.
							isExist = checkFileConsistency(filePath, newerVersionInfo.getString("md5"));
						}

						// verInfo is the same object as newerVersionInfo, so these keys are also
						// seen through getNewerVersionInfo.
						verInfo.put("exists", Boolean.toString(isExist));
						if (isExist) {
							verInfo.put("filepath", filePath);
						}

						LOG.i(TAG, MessageFormat.format(
								"filePath: {0}, isExist: {1}", filePath, isExist));
						
						LOG.i(TAG, verInfo.toString());

						return true;
					} catch (JSONException e) {
						LOG.e(TAG, e);
					}
				}
			} else { // (TextUtils.isEmpty(this.verInfoUrl)) {
				// The version server return errorCode 201, that means there is
				// not a newer version, or we fail to get the update information.
				return false;
			}
		}

		return false;
	}

	/**
	 * Compares the file's MD5 with the expected value, ignoring case. Returns false when they
	 * differ or when an OutOfMemoryError or IOException is caught.
	 */
	private boolean checkFileConsistency(final String filePath, final String md5Str) {
		boolean isConsistent = false;

		try {
			String md5 = ToolUtil.getFileMD5(filePath);
			if (md5.equalsIgnoreCase(md5Str)) {
				isConsistent = true;
			}
		} catch (OutOfMemoryError ex) {
            LOG.e(TAG, ex.toString());
        } catch (IOException e) {
            LOG.e(TAG, e);
		}

		return isConsistent;
	}
}
