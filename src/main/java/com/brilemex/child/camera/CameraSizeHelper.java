/*
 * Returns a camera's supported picture or preview sizes sorted by pixel area, largest first, in a
 * new list, so the list from the parameters keeps its own order.
 */
package com.brilemex.child.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The camera's supported sizes, largest first, so that a caller walking the list meets the
 * biggest size that fits first. A camera that reports no list gives null.
 */
public class CameraSizeHelper {

	private static final String TAG = "childedu.CameraSizeHelper";

	public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters parameters) {
		return largestFirst(parameters.getSupportedPictureSizes());
	}

	public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters parameters) {
		return largestFirst(parameters.getSupportedPreviewSizes());
	}

	private static List<Camera.Size> largestFirst(List<Camera.Size> sizes) {
		if (sizes == null) {
			return null;
		}
		List<Camera.Size> sorted = new ArrayList<Camera.Size>(sizes);
		Collections.sort(sorted, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size a, Camera.Size b) {
				// Sorts by descending area: 1920x1080 (2073600) comes before 1280x720 (921600).
				// Collections.sort is stable, so sizes with equal areas keep their reported order.
				return b.width * b.height - a.width * a.height;
			}
		});
		return sorted;
	}
}
