/*
 * Reads the language, country and display name of the context's configuration locale and formats
 * strings with them. getLocaleStrings builds three variants of one format string, from most to
 * least specific, so a caller can try each in turn.
 */
package com.evdenia.starxscape;

import android.content.Context;

public class LocaleUtil {
	public static String getLang(Context ctx) {
		return ctx.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getCountry(Context ctx) {
		return ctx.getResources().getConfiguration().locale.getCountry();
	}

	public static String getLocaleName(Context ctx) {
		return ctx.getResources().getConfiguration().locale.getDisplayName();
	}

	public static String getLangCountry(Context ctx) {
		return getLang(ctx) + "_" + getCountry(ctx);
	}

	public static String formatLangStr(Context ctx, String formatStr) {
		return String.format(formatStr, ctx.getResources().getConfiguration().locale.getLanguage());
	}

	public static String formatLangCountryStr(Context ctx, String formatStr) {
		return String.format(formatStr, ctx.getResources().getConfiguration().locale.getLanguage(),
				ctx.getResources().getConfiguration().locale.getCountry());
	}

	/**
	 * %1$s is filled with "-lang-rCOUNTRY", then "-lang", then an empty string. An empty country
	 * still yields "-lang-r".
	 */
	public static String[] getLocaleStrings(Context ctx, String formatStr) {
		final String defaultStr = String.format(formatStr, "");
		final String langStr = String.format(formatStr, "-" + LocaleUtil.getLang(ctx));
		final String langCountryStr = String.format(formatStr, "-" + LocaleUtil.getLang(ctx) + "-r" + LocaleUtil.getCountry(ctx));
		return new String[]{langCountryStr, langStr, defaultStr};
	}
}
