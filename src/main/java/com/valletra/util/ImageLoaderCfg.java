package com.valletra.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options of the image loader.
 */
public class ImageLoaderCfg {

	/**
	 * The player's cover: kept in memory and on disk.
	 */
	public static DisplayImageOptions playoptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
}
