/*
 * Static helpers shared across the launcher, built on AppUtils: API-level flags, the schema that
 * AppDatabase executes, screen metrics, foreground-app and top-task detection, view thumbnails and
 * highlighting, dialogs that send the user to usage-access or default-launcher settings, thin
 * preference wrappers, app-op checks, segment text conversion, and outbound links and sharing.
 * Most methods stand alone. promptUsageAccessIfNeeded calls hasUsageStatsAccess and then
 * buildUsageAccessDialog, and the link methods go through openUrl. Many catch every exception and
 * return null, false or nothing, so callers see a failure only as an empty result.
 */
package com.evrarel.dolauncher.data;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.service.StepWindowService;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.dolauncher.util.SegmentParser;
import com.evrarel.frame.ActionBarHost;
import com.evrarel.frame.util.AppUtils;
import com.evrarel.frame.util.DebugLog;
import com.evrarel.widget.DialogBuilder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LauncherUtils extends AppUtils {
	
	/**
	 * Each flag is computed once at class load from the SDK_VERSION inherited from AppUtils.
	 */
	public static final boolean jellyBeanOrLater = SDK_VERSION >= 16;
	
	public static final boolean lollipopOrLater = SDK_VERSION >= 21;
	public static final boolean kitKatOrLater = SDK_VERSION >= 19;
	public static final boolean marshmallowOrLater = SDK_VERSION >= 23;
	
	/**
	 * Joins the storage root and two fixed folder names with the platform separator through
	 * joinObjects.
	 */
	public static final String appDataPath = joinObjects(STORAGE_ROOT, File.separator, "examplesoft", File.separator, "exampleapp");


	/**
	 * AppDatabase's onCreate runs these in array order on a fresh install. Every statement uses IF
	 * NOT EXISTS, and the version-1 upgrade entries below repeat the last three tables word for
	 * word. A database upgraded from version 1 therefore gets those tables with the same columns
	 * as a new one, and running a statement again does no harm.
	 */
	public static final String[] createTableSqls = new String[]{
			"CREATE TABLE IF NOT EXISTS hideApps(_id INTEGER PRIMARY KEY, packageName TEXT, className TEXT, flag INTEGER )",
			"CREATE TABLE IF NOT EXISTS shareApps (_id INTEGER PRIMARY KEY, userId TEXT, accountName TEXT, nickName TEXT, shareAppStr TEXT , editMode INTEGER)",
			"CREATE TABLE IF NOT EXISTS customSearch (_id INTEGER PRIMARY KEY, content TEXT, navTime INTEGER, searchType INTEGER)",
			"CREATE TABLE IF NOT EXISTS privacy_favorites (_id INTEGER PRIMARY KEY,"
					+ "specPackageName TEXT,"
					+ "title TEXT,"
					+ "intent TEXT,"
					+ "container INTEGER,"
					+ "screen INTEGER,"
					+ "cellX INTEGER,"
					+ "cellY INTEGER,"
					+ "spanX INTEGER,"
					+ "spanY INTEGER,"
					+ "itemType INTEGER,"
					+ "appWidgetId INTEGER NOT NULL DEFAULT -1,"
					+ "isShortcut INTEGER,"
					+ "iconType INTEGER,"
					+ "iconPackage TEXT,"
					+ "iconResource TEXT,"
					+ "icon BLOB,"
					+ "uri TEXT,"
					+ "displayMode INTEGER,"
					+ "appWidgetProvider TEXT,"
					+ "modified INTEGER NOT NULL DEFAULT 0,"
					+ "restored INTEGER NOT NULL DEFAULT 0,"
					+ "profileId INTEGER DEFAULT 0,"
					+ "rank INTEGER NOT NULL DEFAULT 0,"
					+ "options INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS apps_use_analysis (_id INTEGER PRIMARY KEY, launchPackage TEXT, launchClass TEXT, lastUseTime INTEGER, installTime INTEGER, launchCount INTEGER, foregroundTime INTEGER)",
			"CREATE TABLE IF NOT EXISTS apps_non_active (_id INTEGER PRIMARY KEY, launchPackage TEXT, launchClass TEXT, lastUseTime INTEGER, installTime INTEGER, launchCount INTEGER, foregroundTime INTEGER)"
			
	};
	
	// indexed by (old database version - 1)
	public static final String[][] upgradeTableSqls = new String[][] { 
			{ 
				"CREATE TABLE IF NOT EXISTS privacy_favorites (_id INTEGER PRIMARY KEY,"
					+ "specPackageName TEXT,"
					+ "title TEXT,"
					+ "intent TEXT,"
					+ "container INTEGER,"
					+ "screen INTEGER,"
					+ "cellX INTEGER,"
					+ "cellY INTEGER,"
					+ "spanX INTEGER,"
					+ "spanY INTEGER,"
					+ "itemType INTEGER,"
					+ "appWidgetId INTEGER NOT NULL DEFAULT -1,"
					+ "isShortcut INTEGER,"
					+ "iconType INTEGER,"
					+ "iconPackage TEXT,"
					+ "iconResource TEXT,"
					+ "icon BLOB,"
					+ "uri TEXT,"
					+ "displayMode INTEGER,"
					+ "appWidgetProvider TEXT,"
					+ "modified INTEGER NOT NULL DEFAULT 0,"
					+ "restored INTEGER NOT NULL DEFAULT 0,"
					+ "profileId INTEGER DEFAULT 0,"
					+ "rank INTEGER NOT NULL DEFAULT 0,"
					+ "options INTEGER NOT NULL DEFAULT 0)",
				"CREATE TABLE IF NOT EXISTS apps_use_analysis (_id INTEGER PRIMARY KEY, launchPackage TEXT, launchClass TEXT, lastUseTime INTEGER, installTime INTEGER, launchCount INTEGER, foregroundTime INTEGER)",
				"CREATE TABLE IF NOT EXISTS apps_non_active (_id INTEGER PRIMARY KEY, launchPackage TEXT, launchClass TEXT, lastUseTime INTEGER, installTime INTEGER, launchCount INTEGER, foregroundTime INTEGER)",
			}
	}; 
	
	/**
	 * Unlike the flags above, this is not final, so it can be reassigned after its locale-based
	 * starting value.
	 */
	public static boolean sharePhoneEnabled = SharePhoneHelper.isChineseLocale();

	/**
	 * Fills a fresh DisplayMetrics from the default display on every call; getScreenHeight below
	 * does the same and returns heightPixels instead.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm;	
		dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);				
		return dm.widthPixels;		
	}
	
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm;	
		dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);				
		return dm.heightPixels;		
	}
	
	// Returns the first package of the first process that has exactly one package, or null
	public static String getForegroundPackageLegacy(ActivityManager activityManager) {
		List<ActivityManager.RunningAppProcessInfo> forgroundAppList = null;
		
		try {
			forgroundAppList = activityManager.getRunningAppProcesses();
			// Scans for the first process that lists exactly one package. If none does, i ends
			// equal to the size, the get below throws, and the catch turns that into null. A null
			// process list also ends in the catch.
			int i = 0;
			while (i < forgroundAppList.size()) {
				if (forgroundAppList.get(i).pkgList.length == 1) {
					break;
				}
				i++;
			}
			return (forgroundAppList.get(i).pkgList[0]);
		}catch(Exception e) {
			return null;
		}finally {
			// The finally clears the list after the result has been read, on both the normal and
			// the exception path.
			if (forgroundAppList != null) {
				forgroundAppList.clear();
				forgroundAppList = null;
			}
		}
	}
	
    /**
     * Returns the package of the last event of type 1 in the past 10 seconds. The result stays
     * null below API 21 or when the window holds no such event.
     */
    public static String getForegroundPackage(UsageStatsManager usageStatsManager) {
        String packageName = null;
        if (Build.VERSION.SDK_INT >= 21) {
            long endTime = System.currentTimeMillis();
            long beginTime = endTime - 10 * 1000;
            // One Event object is reused: getNextEvent overwrites it on each pass, so only the
            // latest match remains in packageName.
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == 1) {
                    packageName = event.getPackageName();
                }
            }
        }
        return packageName;
    }
		
	// Returns the first task with running activities, or null once the task list is exhausted
	public static ActivityManager.RunningTaskInfo getTopTask(ActivityManager manager) {
		// n counts the tasks already skipped. Each pass asks for n+1 tasks and takes index n, so
		// with n = 2 it requests three and inspects the third. The loop ends at the first task
		// whose numRunning is above zero. When the list holds fewer than n+1 entries, get throws
		// and null is returned.
		int n = 0;
		ActivityManager.RunningTaskInfo topTask;
		do {
			try {
				topTask = manager.getRunningTasks(n+1).get(n);
				if (topTask != null && topTask.numRunning > 0) {
					break;
				}
			} catch (Exception ex) {
				return null;
			}
			n = n+1;
		} while (true);
		return topTask;
	}
	
	/**
	 * NEW_TASK is set so that a non-Activity context can start the home screen.
	 */
	public static void goHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}
	
    /**
     * Scales the view's width, minus padding, by 0.2 and its height by 0.2*h/w. For w = 1000 and h
     * = 500, aspect2 is 0.1, so the bitmap is 200 by 50 and the matrix shrinks x by 0.2 and y by
     * 0.1.
     */
    public static Bitmap captureThumbnail( View view ) {
        final float aspect = 0.2f;
        final float w = view.getWidth() - view.getPaddingRight() - view.getPaddingLeft();
        final float h = view.getHeight() - view.getPaddingBottom() - view.getPaddingTop();
        final float aspect2 = aspect * h / w;

        final Bitmap b = Bitmap.createBitmap((int)(w *  aspect), (int)(h *  aspect2), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        final Matrix scaler = new Matrix();
        scaler.postScale(aspect, aspect2);
        c.setMatrix(scaler);
        // The semi-transparent black fill is laid down before the view draws, so it shows only
        // where the view leaves pixels uncovered or translucent.
        c.drawColor(0x80000000);
        view.draw(c);
        c.setBitmap(null);
        return b;
    }

    /** Flashes the view's pressed state (its ripple background) for a moment. */
    public static void highlightView(Launcher launcher, final View view) {
        view.setPressed(true);
        // After 300 ms the pressed state is cleared on the UI thread through the view's message
        // queue.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setPressed(false);
            }
        }, 300);
    }
    
    public static DialogBuilder buildUsageAccessDialog(final Activity activity) {
        // The format string receives the app label as both of its first two arguments.
        final String fmt = activity.getString(R.string.notice_enable_usage_stats);
        final String appLabel = activity.getString(R.string.app_final_name);
        final String message = String.format(fmt, appLabel, appLabel);

        DialogBuilder builder = new DialogBuilder(activity);
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.enable_usage_stats, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening usage-access settings and starting StepWindowService with step -4 share
				// one try block. A failure in either is silently dropped, and if the settings
				// screen cannot open, the service is not started.
				try {
	                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
	                activity.startActivity(intent);				
	                StepWindowService.startWithStep(activity, null, -4);
				} catch (Exception e) {
				}
			}
		});
        
        return builder.show();
    }    
    
    public static DialogBuilder buildSetDefaultDialog(final Launcher launcher) {
        DialogBuilder builder = new DialogBuilder(launcher);
        
        builder.setMessage(R.string.use_share_set_default_tip);
        builder.setNegativeButton(android.R.string.cancel, null);
        
        // The positive button hands the launcher to DefaultLauncherUtil; the cancel button has no
        // listener.
        builder.setPositiveButton(R.string.title_setting, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DefaultLauncherUtil.setAsDefaultLauncher(launcher);
			}
		});
    	
    	return builder.show();
    } 
    
    public static String getStringPref(Context context, String name) {
    	// Passes an empty string as the default for a missing key.
    	return AppUtils.getStringValue(context, name, "");
    }    
    
    public static void setFloatPref(Context context, String name, float value) {
    	putValue(context, name, value);
    }
    
    public static void setIntPref(Context context, String name, int value) {
    	putValue(context, name, value);
    }     
    
    public static boolean getBooleanPref(Context context, String name) {
    	// A missing key reads as false.
    	return AppUtils.getBooleanValue(context, name, false);
    }
    
    public static void setBooleanPref(Context context, String name, Boolean value) {
    	putValue(context, name, value);
    }      
    
    public static void setStringPref(Context context, String name, String value) {
    	putValue(context, name, value);
    }
    
    public static boolean hasPref(Context context, String name) {
        // Checks the default SharedPreferences directly instead of going through AppUtils.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(name);
    }

    public static void removePref(Context context, String name) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }
    
    public static boolean isEmpty(Collection<? extends Object> collection) {
    	// Treats null the same as an empty collection.
    	return collection == null || collection.size() == 0;
    }
    
	/**
	 * A null array yields an empty string. Null elements are appended as the text null, because
	 * StringBuffer.append(Object) does that.
	 */
	public static String joinObjects(Object...objects) {
		StringBuffer buffer = new StringBuffer();
		if (objects != null) {
			for (Object obj : objects) {
				buffer.append(obj);
			}
		}
		return buffer.toString();
	}    
	
	@TargetApi(19)
	public static boolean canDrawOverlays(final Context context) {
		// From API 19 the check goes through the app-op with code 24. Below that, it tests whether
		// bit 0x8000000 is set in the application's flags; both sides of the comparison are the
		// same value.
		return Build.VERSION.SDK_INT >= 19 ? checkAppOp(context, 24)
				: ((context.getApplicationInfo().flags & 0x8000000) == 134217728);
	}

	@TargetApi(19)
	public static boolean checkAppOp(final Context context, final int accessCode) {
		if (Build.VERSION.SDK_INT >= 19) {  //Build.VERSION_CODES.KITKAT
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			final Method method;
			try {
				// checkOp is found by reflection with an (int, int, String) signature and called
				// with the Binder calling uid; only MODE_ALLOWED counts as granted. A missing
				// method, a failed invoke or a null result, which breaks the unboxing, all land in
				// the catch, get logged, and return false.
				method = appOpsManager.getClass().getDeclaredMethod(
						"checkOp", int.class, int.class, String.class);
				int ret = (Integer)method.invoke(appOpsManager, accessCode, Binder.getCallingUid(), context.getPackageName());
				DebugLog.error("0 invoke " + ret);
				return ret == AppOpsManager.MODE_ALLOWED;
			} catch (Exception ex) {
				DebugLog.error(ex.getMessage());
			}
		} else {
			DebugLog.error("Below API 19 cannot invoke!");
		}
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasUsageStatsAccess(Context context) {
		boolean granted = false;
		if (kitKatOrLater) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Uses the public string-op overload with this process's own uid. Any mode other than
            // MODE_ALLOWED reads as not granted, and below KitKat the answer is always false.
            int mode = appOps.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
		return granted;
	}
	
	/**
	 * Returns true only when it has just shown the dialog. True means access was missing, not that
	 * the user granted it.
	 */
	public static boolean promptUsageAccessIfNeeded(Activity activity) {
        boolean prompted = false;
        if (kitKatOrLater && !hasUsageStatsAccess(activity)) {
        	buildUsageAccessDialog(activity);
            prompted = true;
        }
        return prompted;
	}
	
	public static boolean isPackageInstalled(PackageManager packageManager, String pckName) {
		boolean retValue = false;
		// Any exception from getPackageInfo, such as an unknown package name, counts as not
		// installed.
		try {
			packageManager.getPackageInfo(pckName, 0);
			retValue = true;
		} catch (Exception ex) {
			retValue = false;
		}
		return retValue;
	}
	
	/**
	 * Returns null for null or empty input, but an empty string when the parser yields null or no
	 * segments. Type-2 segments add their converted text and all others their original text, in
	 * order. For segments a (type 1) and b (type 2, converted to c), the result is "ac".
	 */
	public static String getSegmentText(String string) {
		String text = null;
		if (TextUtils.isEmpty(string)) {
			return text;
		}
		
		ArrayList<SegmentParser.Segment> segmentArrayList = SegmentParser.getInstance().parse(string);
		StringBuilder builder = new StringBuilder();
		if (segmentArrayList != null && segmentArrayList.size() > 0) {
			for (SegmentParser.Segment segment : segmentArrayList) {
				if (2 == segment.type) {
					builder.append(segment.converted);
				} else {
					builder.append(segment.original);
				}
			}
		}
		text = builder.toString();
		return text;
	}
	
	public static void startActivityByAction(Context context, String action) {
		// Builds an intent from the action alone and leaves resolution and failure handling to
		// startActivitySafely.
		Intent intent = new Intent(action);
		startActivitySafely(context, intent);
	}
	
	public static boolean isGooglePlusOnly(Context context) {
		PackageManager packageCheck = context.getPackageManager();
		// True only when the first package is absent and the second is present; if both are
		// installed, it is false.
		return !isPackageInstalled(packageCheck, "com.facebook.katana") && isPackageInstalled(packageCheck, "com.google.android.apps.plus");
    }
	
	public static void openFacebookPage(Context context) {
		String domoFacebookUrl = "https://social.example/app-page/";
		String link;
		
		// When the app package is installed and enabled, the page URL is wrapped as the href of an
		// app-scheme link. A disabled or missing app falls back to the plain URL, and any error
		// from openUrl is swallowed.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			if (info.enabled) {
				link = concat("fb://facewebmodal/f?href=", domoFacebookUrl);
			} else {
				link = domoFacebookUrl;
			}
		} catch (PackageManager.NameNotFoundException e) {
			link = domoFacebookUrl;
		}
		
		try {
			openUrl(context, link);
		} catch (Exception ex) {
		}
	}
	
	public static void openGooglePlusCommunity(Context context) {
		String domoGooglePlusUrl = "https://community.example/app-community";
		// Any exception from openUrl is swallowed, so failure to open the page is silent.
		try {
			openUrl(context, domoGooglePlusUrl);
		} catch (Exception ex) {
		}
	}
	
	public static void openProjectLink(Context context) {
		String link = "https://short.example/app-link";
		// As with the other link helpers, any exception from openUrl is discarded.
		try {
			openUrl(context, link);
		} catch (Exception ex) {
		}
	}
	
	public static void shareApp(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			ApplicationInfo info = packageInfo.applicationInfo;
			String title = context.getString(R.string.domo_share_message_title);
			// The share text takes four arguments: the label, versionName, packageName, and the
			// label again.
			String message = context.getString(R.string.domo_share_message,
                    packageInfo.applicationInfo.loadLabel(pm),
                    packageInfo.versionName,
                    packageInfo.packageName,
                    packageInfo.applicationInfo.loadLabel(pm));

			// The icon is cast to BitmapDrawable and passed through ActionBarHost.prepareBitmap
			// with false. If the icon is another drawable type, or any lookup above fails, the
			// catch drops the error and nothing is shared.
			shareContent(context, title, message, ActionBarHost.prepareBitmap(((BitmapDrawable) info.loadIcon(pm)).getBitmap(), false));
		} catch (Exception ex) {
		}
	}
}
