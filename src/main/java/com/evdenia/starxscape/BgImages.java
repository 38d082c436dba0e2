/*
 * Maps a fixed list of drawable names to resource ids and decodes those drawables into bitmaps
 * stretched to a target rectangle. initResourceIds must run before any id lookup or load, because
 * the id table stays all zero until it does. The index-based getters handle out-of-range indices
 * instead of failing. loadBitmap is the one decode path, used both for single loads and for the
 * full pass in loadAllBitmaps.
 */
package com.evdenia.starxscape;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

class BgImages
{
	/**
	 * Zero means no count was set, so getImageCount reports every entry of the id table; any other
	 * value is returned as is.
	 */
	private static int sImageCount = 0;
	
	private static String[] sImageResourceNames = new String[]{			
			"bg000",
			"bg001_ngc3606_star_birth",	
			"bg002",
			"bg003_v838_light_echos",
			"bg004_center_of_m83",
			"bg005_m16_eagle_nebula",
			"bg006_galaxy_pair",
			"bg007_aura",
			"bg008_barnard_68",
			"bg009_sun",
			"bg010",
			"bg011_sun_on_earth",
			"bg012_spiral_galaxy",
			"bg013_ic1396_h_alpha",
			"bg014_ngc4676_mice",
			"bg015_ngc1316",
			"bg016_sun_flare",
			"bg017_spiral_galaxies",
			"bg018_milkyway",
			"bg019",
			"bg020",
			"bg021_ngc2440_white_dwarf",
			"bg022_microwave_background",
			"bg023_ngc6396",
			"bg024_ngc1818_globular",
			"bg025_crab_nebula",
			"bg026_primordial_quasar",
			"bg027_ngc1999",
			"bg028_venus",
			"bg029_halley_on_milkyway",
			"bg030_dark_matter_map",
			"bg031",
			"bg032_blue_nebula",
			"bg033_supernova",
			"bg034",
			"bg035_milkyway_infrared",
			"bg036_jupiter_moons",
			"bg037_red_nebula",
			"bg038_moon",
			"bg039",
			"bg040",
			"bg041",
			"bg042_ngc6217",
			"bg043_blackhole_rip_star",
			"bg044_ngc205",
			"bg045_xray_pulsar",
			"bg046_m2_9_butterfly_nebula",
			"bg047_star_field",
			"bg048_milkyway",
			"bg049_ophiuchi_cloud",
			"bg050",
			"bg051_tail_of_magellanic",
			"bg052_infrared_andromeda",
			"bg053_approaching_object",
			"bg054_witch_head",
			"bg055_m101_spitzer",
			"bg056_cats_eye_nebula",
			"bg057_m51",
			"bg058_cluster_r136",
			"bg059_dim_stars",
			"bg060_milkyway_center",
		};
	
	/**
	 * Parallel to the names array: entry i holds the id for name i once initResourceIds fills it,
	 * and getIdentifier yields 0 for a name with no matching drawable.
	 */
	private static int[] sImageResourceIds = new int[sImageResourceNames.length];
	
	public static int getImageCount()
	{
		return sImageCount == 0 ? sImageResourceIds.length : sImageCount;
	}
	public static void setImageCount(int count)
	{
		sImageCount = count;
	}
	
	//resolves the drawable ids from the resource names
	public static boolean initResourceIds(Context ctx)
	{
		for (int i=0; i<sImageResourceNames.length; i++)
		{
			sImageResourceIds[i] = ctx.getResources().getIdentifier(
					sImageResourceNames[i], "drawable", ctx.getPackageName());
		}
		
		return true;
	}
	
	public static String getImageName(int idx)
	{
		// An out-of-range index comes back as its own number in text, e.g. 75 gives "75".
		return (idx>=0 && idx<sImageResourceNames.length) 
				? sImageResourceNames[idx] 
				: (""+idx);	
	}
	
	public static int getImageResourceId(int idx)
	{
		// Out-of-range indices fall back to the first image's id.
		return (idx>=0 && idx<sImageResourceNames.length) 
				? sImageResourceIds[idx] 
				: sImageResourceIds[0];
	}
	
	//---------------with scaling
	public static Bitmap loadBitmap(int bitmapResId, Resources resources, RectF rect, boolean fLandscape)
	{
		Bitmap bitmapOrg = BitmapFactory.decodeResource(resources, bitmapResId);
		
		// Each axis is scaled on its own, so the aspect ratio is not kept: a 960x1600 image fitted
		// to a 480x1200 rect scales by 0.5 and 0.75.
		float scaleWidth = rect.width() / bitmapOrg.getWidth();
	    float scaleHeight = rect.height() / bitmapOrg.getHeight();
	    // create a matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);
	    
	    // The rotation is applied after scaling, so in landscape the result is rect.height wide
	    // and rect.width tall.
	    if (fLandscape)
	    	matrix.postRotate(-90);
	    
	    // recreate the new bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, 
	    		bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
	    // The caller owns only the returned bitmap; the decoded source is released here unless
	    // createBitmap handed back the source itself (no scaling or rotation).
	    if (resizedBitmap != bitmapOrg)
	    	bitmapOrg.recycle();// recycle the original bitmap
	    
	    return resizedBitmap;
	}
	
	public static void loadAllBitmaps(Resources resources, RectF rect)
	{
		// Decodes every image once and frees it at once, keeping nothing; it depends on
		// initResourceIds having filled the id table.
		for (int id : sImageResourceIds)
		{
			Bitmap bitmap = loadBitmap(id, resources, rect, false);
			bitmap.recycle();
		}
	}
}
