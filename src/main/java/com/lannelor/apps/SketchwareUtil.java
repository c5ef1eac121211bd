/*
 * Static Android helpers: a short toast, dp-to-pixel conversion for the context's display, and
 * copying a map's keys into a given list.
 */
package com.lannelor.apps;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class SketchwareUtil {
	
	public static void showMessage(Context _context, String _s) {
		Toast.makeText(_context, _s, Toast.LENGTH_SHORT).show();
	}
	
	public static float getDip(Context _context, int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, _context.getResources().getDisplayMetrics());
	}
	
	public static void getAllKeysFromMap(Map<String, Object> _map, ArrayList<String> _output) {
		// Clearing first leaves the list with only this map's keys.
		_output.clear();
		_output.addAll(_map.keySet());
	}
}
