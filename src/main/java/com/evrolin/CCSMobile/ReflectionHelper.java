/*
 * Looks up optional platform methods once and calls them by reflection, so the code runs whether
 * or not the running Android version has them. A failed lookup is logged and leaves its Method
 * null, and the wrapper then skips the call, returning null or false where it has a result. When
 * the invoked method itself throws, the wrapper unwraps InvocationTargetException and rethrows the
 * cause as IOException, RuntimeException or Error, wrapping any other checked cause in a
 * RuntimeException. IllegalAccessException is only logged.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.DatePicker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelper {

	/**
	 * Cached Method handles, set only by initReflection; each is null when its lookup failed.
	 */
	private static Method getExternalCacheDirMethod;
	private static Method setCalendarViewShownMethod;
	private static Method getActionBarActivityMethod;
	private static Method getActionBarDialogMethod;

	static {
		// Runs once when the class loads, so the handles are ready before any static wrapper is
		// called.
		initReflection();
	}

	/**
	 * Returns context.getExternalCacheDir() when the method was found, or null when the lookup
	 * failed or access was refused.
	 */
	static File getExternalCacheDir(Object context) throws IOException {
		try {
			if (getExternalCacheDirMethod != null) {
				return (File) getExternalCacheDirMethod.invoke(context);
			}
		} catch (InvocationTargetException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			} else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(e);
			}
		} catch (IllegalAccessException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		}
		return null;
	}

	/**
	 * Each lookup has its own try, so one missing method does not stop the others from being
	 * found.
	 */
	private static void initReflection() {
		try {
			setCalendarViewShownMethod =
				DatePicker.class.getMethod("setCalendarViewShown", boolean.class);
		} catch (NoSuchMethodException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		}
		try {
			getActionBarActivityMethod = Activity.class.getMethod("getActionBar");
		} catch (NoSuchMethodException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		}
		try {
			getActionBarDialogMethod = Dialog.class.getMethod("getActionBar");
		} catch (NoSuchMethodException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		}

		try {
			getExternalCacheDirMethod = Context.class.getMethod("getExternalCacheDir");
		} catch (NoSuchMethodException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		}
	}

	/**
	 * Calls datePicker.setCalendarViewShown(shown) when the method exists; otherwise the call is
	 * skipped without error.
	 */
	static void setCalendarViewShown(Object datePicker, boolean shown) throws IOException {
		try {
			if(setCalendarViewShownMethod != null) {
				setCalendarViewShownMethod.invoke(datePicker, shown);
			}
		} catch (InvocationTargetException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			} else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(e);
			}
		} catch (IllegalAccessException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		}
	}

	/**
	 * Gets the activity's action bar and sets both display-home-as-up and the home button to
	 * enabled. A null action bar skips the rest.
	 */
	static void setActionBarHomeEnabled(Object activity, boolean enabled) throws IOException {
		try {
			if(getActionBarActivityMethod != null) {
				Object actionBarObj = getActionBarActivityMethod.invoke(activity);
				if(actionBarObj != null) {
					// Failures in finding or calling either setter are swallowed here, so a
					// failure in the first setter also skips the second, and the outer catches
					// never see them.
					try {
						Method method = actionBarObj.getClass().getMethod("setDisplayHomeAsUpEnabled",
								boolean.class);
						if(method != null) {
							method.invoke(actionBarObj, enabled);
						}
						method = actionBarObj.getClass().getMethod("setHomeButtonEnabled",
								boolean.class);
						if(method != null) {
							method.invoke(actionBarObj, enabled);
						}
					}catch( Exception e) {
					}
				}
			}
		} catch (InvocationTargetException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			} else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(e);
			}
		} catch (IllegalAccessException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		}
	}

	/**
	 * The dialog version returns true once setDisplayHomeAsUpEnabled succeeds on a non-null action
	 * bar. It returns false when the lookup is missing, the bar is null, that setter fails, or
	 * access is refused.
	 */
	static boolean enableActionBarHome(Object dialog, boolean enabled) throws IOException {
		try {
			if(getActionBarDialogMethod != null) {
				Object actionBarObj = getActionBarDialogMethod.invoke(dialog);
				if(actionBarObj != null) {
					try {
						Method method = actionBarObj.getClass().getMethod("setDisplayHomeAsUpEnabled",
								boolean.class);
						if(method != null) {
							method.invoke(actionBarObj, enabled);
						}
					}catch( Exception e) {
						return false;
					}
					// The home button is optional; failing here still counts as success
					try {
						Method method = actionBarObj.getClass().getMethod("setHomeButtonEnabled",
								boolean.class);
						if(method != null) {
							method.invoke(actionBarObj, enabled);
						}
					}catch( Exception e) {
					}
					return true;
				}
			}
		} catch (InvocationTargetException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			} else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(e);
			}
		} catch (IllegalAccessException e) {
			Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		}
		return false;
	}

}
