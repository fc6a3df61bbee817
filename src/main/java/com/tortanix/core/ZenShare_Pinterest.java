/*
 * Shares content to the Pinterest app from the activity given by Utils.getActivity(), either as a
 * local image file exposed through a FileProvider or as a pin-creation web link. Both share
 * methods post their work to the UI thread and log, rather than rethrow, any failure. The link
 * path URL-encodes each query value and, when a resolving activity matches, restricts the intent
 * to that package.
 */
package com.tortanix.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class ZenShare_Pinterest {

	/**
	 * Returns 0 when the "com.pinterest" package is installed and 1 when the lookup throws.
	 */
	public static final int ZenShare_PinterestCheck() {
		try {
			Utils.getActivity().getPackageManager().getApplicationInfo("com.pinterest", 0);
			return 0;
		}
		catch (Exception e) {
			return 1;
		}
	}

	public static void filterByPackageName(Context context, Intent share, String searchPattern) {
		PackageManager pm = Utils.getActivity().getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				// The first resolved activity whose lowercased package name starts with the
				// pattern wins; with no match the intent stays open to any handler, such as a
				// browser.
				if (info.activityInfo.packageName.toLowerCase().startsWith(searchPattern)) {
					share.setPackage(info.activityInfo.packageName);
					break;
				}
			}
		}
	}
	
	public static String urlEncode(String url) { 
		try { 
	        return URLEncoder.encode(url, "UTF-8");
	    } catch (Exception e) { 
	        Log.wtf("", "UTF-8 should always be supported", e); 
	        // An empty result leaves that query parameter blank instead of aborting the share.
	        return ""; 
	    } 
	} 
	
	public static final void ZenShare_PinterestLocalImage(final String url, final String authority, final String msg) {
		Utils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				try {
					File file = new File(url);
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					// The authority must match a FileProvider declared for the app, or
					// getUriForFile throws and the share is only logged.
					share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Utils.getActivity(), authority, file));
					// Without this grant Pinterest could not read the content URI.
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.putExtra("com.pinterest.EXTRA_DESCRIPTION", msg);
					share.setPackage("com.pinterest");
					Utils.getActivity().startActivity(share);
				}
				catch (Exception e) {
					Log.e("ZenShare", e.getMessage());
				}
            }
        });
	}
	
	public static final void ZenShare_PinterestURL(final String url, final String pic, final String msg) {
		Utils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				try {
					Context context = Utils.getActivity();
					// Encoding keeps separators inside values from splitting the query, e.g. "a&b"
					// becomes "a%26b".
					String pinUrl = String.format("https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s", urlEncode(url), urlEncode(pic), urlEncode(msg));
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pinUrl));
					filterByPackageName(context, i, "com.pinterest");
					context.startActivity(i);
				}
				catch (Exception e) {
					Log.e("ZenShare", e.getMessage());
				}
            }
        });
	}
}
