/*
 * Turns a statistics JSON object holding three per-label count tables into maps plus sorted label
 * lists for charts, and picks out one "today" figure per table. Each table is an object whose keys
 * are labels and whose values are integers. The three tables go through the same steps in turn:
 * collect keys and counts, copy and sort the keys, then read the count of the greatest key.
 * Getters return the live internal collections, so callers that change them change this object's
 * state.
 */
package com.prinelia.agency.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountEntity {

	private Map<String, Integer> evaluteMaps = new HashMap<String, Integer>();
	private Map<String, Integer> interestMaps = new HashMap<String, Integer>();
	private Map<String, Integer> inviteMaps = new HashMap<String, Integer>();
	private List<String> evaluteHorizontalLabels = new ArrayList<String>();
	private List<String> interestHorizontalLabels = new ArrayList<String>();
	private List<String> inviteHorizontalLabels = new ArrayList<String>();
	private List<String> evaluteHorizontalLabelSort ;
	private List<String> interestHorizontalLabelSort ;
	private List<String> inviteHorizontalLabelSort ;
	private int      todayEvalution;
	private int     todayInteres;
	private int     todayInvite;

	public CountEntity(JSONObject object) throws JSONException {
		// All three objects must be present; a missing one makes the constructor throw
		// JSONException before any table is filled.
		JSONObject evaluteJsonObject = object.getJSONObject("interest");
		JSONObject interestJsonObject = object.getJSONObject("evalute");
		JSONObject inviteJsonObject = object.getJSONObject("invite");
		Iterator<String> evaluteIterator = evaluteJsonObject.keys();
		Iterator<String> interestIterator = interestJsonObject.keys();
		Iterator<String> inviteIterator = inviteJsonObject.keys();
		while (evaluteIterator.hasNext()) {
			String key = evaluteIterator.next();
			evaluteHorizontalLabels.add(key);
			// Values are stored as boxed Integers, unboxed below for today's values.
			evaluteMaps.put(key, evaluteJsonObject.getInt(key));
		}
		// Copied so the key list keeps JSON iteration order while the sorted copy is what the
		// getters expose.
		evaluteHorizontalLabelSort = new ArrayList<>(evaluteHorizontalLabels);
		// The sort is plain String order, so labels must compare like their chronology.
		// Zero-padded keys "08", "09", "10" end on "10", but unpadded "9" sorts after "10" and
		// would be picked instead.
		Collections.sort(evaluteHorizontalLabelSort);
		// the last label after sorting holds today's value
		todayEvalution = evaluteMaps.get(evaluteHorizontalLabelSort.get(evaluteHorizontalLabelSort.size()-1));

		while (interestIterator.hasNext()) {
			String key = interestIterator.next();
			interestHorizontalLabels.add(key);
			interestMaps.put(key, interestJsonObject.getInt(key));
		}
		interestHorizontalLabelSort = new ArrayList<>(interestHorizontalLabels);
		Collections.sort(interestHorizontalLabelSort);
		// An empty table leaves its sorted list empty, so size()-1 is -1 and get throws
		// IndexOutOfBoundsException; this holds for all three tables.
		todayInteres = interestMaps.get(interestHorizontalLabelSort.get(interestHorizontalLabelSort.size()-1));

		while (inviteIterator.hasNext()) {
			String key = inviteIterator.next();
			inviteHorizontalLabels.add(key);
			inviteMaps.put(key, inviteJsonObject.getInt(key));
		}

		inviteHorizontalLabelSort = new ArrayList<>(inviteHorizontalLabels);
		Collections.sort(inviteHorizontalLabelSort);
		// Today's value is again read from the last sorted key.
		todayInvite = inviteMaps.get(inviteHorizontalLabelSort.get(inviteHorizontalLabelSort.size()-1));

	}
	public Map<String, Integer> getEvaluteMaps() {
		return evaluteMaps;
	}
	public Map<String, Integer> getInterestMaps() {
		return interestMaps;
	}
	public Map<String, Integer> getInviteMaps() {
		return inviteMaps;
	}
	public List<String> getEvaluteHorizontalLabelSort() {
		return evaluteHorizontalLabelSort;
	}
	public List<String> getInterestHorizontalLabelSort() {
		return interestHorizontalLabelSort;
	}
	public List<String> getInviteHorizontalLabelSort() {
		return inviteHorizontalLabelSort;
	}

	public int getTodayInvite() {
		return todayInvite;
	}
	public int getTodayEvalution() {
		return todayEvalution;
	}

	public int getTodayInteres() {
		return todayInteres;
	}

}
