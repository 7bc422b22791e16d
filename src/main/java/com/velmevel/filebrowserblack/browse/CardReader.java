package com.velmevel.filebrowserblack.browse;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the mounted storage volumes: the primary shared storage first, then every further volume
 * that the app's external files folders lie on. Each label is unique and holds no "/", because
 * Folder uses it as the first path segment.
 */
public class CardReader {

	public int count = 0;
	public String[] labels = new String[0];
	public String[] paths = new String[0];

	public void findStorageOptions(Context context) {
		ArrayList<String> foundLabels = new ArrayList<String>();
		ArrayList<String> foundPaths = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			add("Internal", Environment.getExternalStorageDirectory().getAbsolutePath(), foundLabels, foundPaths);
		if (context != null) {
			// Entry 0 is the primary storage again; the others are folders such as
			// "/storage/1A2B-3C4D/Android/data/<package>/files", whose volume root is cut out.
			File[] dirs = context.getExternalFilesDirs(null);
			for (int i = 1; i < dirs.length; ++i) {
				if (dirs[i] == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i])))
					continue;
				String path = dirs[i].getAbsolutePath();
				int pos = path.indexOf("/Android/");
				if (pos > 0)
					path = path.substring(0, pos);
				add(new File(path).getName(), path, foundLabels, foundPaths);
			}// loop
		}
		count = foundPaths.size();
		labels = foundLabels.toArray(new String[count]);
		paths = foundPaths.toArray(new String[count]);
	}// findStorageOptions

	private static void add(String label, String path, ArrayList<String> foundLabels, ArrayList<String> foundPaths) {
		String unique = label;
		for (int n = 2; foundLabels.contains(unique); ++n)
			unique = label + " " + n;
		foundLabels.add(unique);
		foundPaths.add(path);
	}// add
}// class CardReader
