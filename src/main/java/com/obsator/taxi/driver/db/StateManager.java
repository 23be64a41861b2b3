/*
 * Persists driver state in one SharedPreferences file so it outlives the process. It covers flags
 * for waiting on an SMS code and for being on the way, the phone number, the SMS code, base
 * coordinates held as strings, the last order id, and a customer record stored as Gson JSON. Each
 * setter writes one key and commits at once. Absent keys read back as "invalid" for plain strings,
 * false for flags and 0 for the wait time.
 */
package com.obsator.taxi.driver.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsator.taxi.driver.obj.CostumerData;
import com.google.gson.Gson;

public class StateManager {
	SharedPreferences pref;

	SharedPreferences.Editor editor;

	Context _context;

	int PRIVATE_MODE = Context.MODE_PRIVATE;

	private static final String PREF_NAME = "TAKSISIAPDSTATE";

	// TRACKING WAIT SMS PREF
	private static final String KEY_WAITSMS = "WAITSMS";

	private static final String KEY_WAITSMSTIME = "WAITDSMSTIME";

	private static final String KEY_PHONE = "NOHP";

	private static final String KEY_SMSCODE = "SMSCODE";

	private static final String KEY_LATBASE = "LATBASE";
	private static final String KEY_LNGBASE = "LNGBASE";

	private static final String KEY_ONTHEWAY = "ONTHEWAY";

	private static final String KEY_COSTUMERDATA = "COSTUMERDATA";

	private static final String KEY_LASTIDORDER = "IDORDER";

	public StateManager(Context context) {
		this._context = context;
		// MODE_MULTI_PROCESS asks the platform to reload the file on open when another process may
		// have changed it, instead of relying only on the cached copy.
		pref = _context.getSharedPreferences(PREF_NAME,
				PRIVATE_MODE | Context.MODE_MULTI_PROCESS);
		editor = pref.edit();
	}

	public void setWaitSms(boolean isWaitSms) {
		editor.putBoolean(KEY_WAITSMS, isWaitSms);
		editor.commit();
	}

	public boolean isWaitSms() {
		return pref.getBoolean(KEY_WAITSMS, false);
	}

	public void setWaitSmsTime(long timewait) {
		editor.putLong(KEY_WAITSMSTIME, timewait);
		editor.commit();
	}

	public long getWaitSmsTime() {
		return pref.getLong(KEY_WAITSMSTIME, 0);
	}

	public void setPhone(String phone) {
		editor.putString(KEY_PHONE, phone);
		editor.commit();
	}

	public String getPhone() {
		return pref.getString(KEY_PHONE, "invalid");
	}

	public void setSmsCode(String code) {
		editor.putString(KEY_SMSCODE, code);
		editor.commit();
	}

	public String getSmsCode() {
		return pref.getString(KEY_SMSCODE, "invalid");
	}

	public void setLatBase(String lat) {
		editor.putString(KEY_LATBASE, lat);
		editor.commit();
	}

	public String getLatBase() {
		return pref.getString(KEY_LATBASE, "invalid");
	}

	public void setLngBase(String lat) {
		editor.putString(KEY_LNGBASE, lat);
		editor.commit();
	}

	public String getLngBase() {
		return pref.getString(KEY_LNGBASE, "invalid");
	}

	public void setOtwActive(boolean isOtw) {
		editor.putBoolean(KEY_ONTHEWAY, isOtw);
		editor.commit();
	}

	public boolean isOtwActive() {
		return pref.getBoolean(KEY_ONTHEWAY, false);
	}

	/**
	 * Accepts any object and stores whatever Gson serialises, so getDataCostumer can read it back
	 * only when that JSON fits CostumerData's fields.
	 */
	public void setDataCostumer(Object obj) {
		Gson gson = new Gson();
		editor.putString(KEY_COSTUMERDATA, gson.toJson(obj));
		editor.commit();
	}

	public CostumerData getDataCostumer() {
		String obgString = pref.getString(KEY_COSTUMERDATA, "invalid");
		Gson gson = new Gson();
		CostumerData costumerData = gson.fromJson(obgString,
				CostumerData.class);
		// Gson returns null for an empty or "null" JSON text; this turns that case into a
		// NullPointerException, so callers get either a record or an exception.
		if (costumerData == null) {
			throw new NullPointerException();
		}
		return costumerData;
	}

	public void setLastIdOrder(String idorder) {
		editor.putString(KEY_LASTIDORDER, idorder);
		editor.commit();
	}

	public String getLastIdOrder() {
		return pref.getString(KEY_LASTIDORDER, "invalid");
	}

}
