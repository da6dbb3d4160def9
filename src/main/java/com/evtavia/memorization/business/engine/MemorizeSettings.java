/*
 * Persists the memorization range and playback options in the app's default SharedPreferences,
 * under fixed keys, through one shared instance. Getters read the stored value on every call, so a
 * change saved elsewhere shows at once. Setters commit each key as soon as it is put. Surah and
 * ayah values are stored as 0-based indexes, which MemorizeData shifts by one.
 */
package com.evtavia.memorization.business.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MemorizeSettings {
	/**
	 * Created on the first getInstance call and kept afterwards; later calls ignore their context
	 * argument.
	 */
	private static MemorizeSettings instance = null;

	/**
	 * These fields only hold the last value a getter read; the getters return the preference
	 * itself, not the field.
	 */
	private int startSura;
	private int startAyah;
	private int endSura;
	private int endAyah;

	private Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String suraNAME;

	private MemorizeSettings(Context c) {
		context = c;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor is reused by every setter, and each setter commits right after its put.
		editor = sp.edit();
	}

	public static MemorizeSettings getInstance(Context context) {
		if (instance == null) {
			instance = new MemorizeSettings(context);
		}
		return instance;
	}

	public int getStartSura() {
		startSura = sp.getInt("startSuraSP", 0);
		return startSura;
	}

	public void setStartSura(int sura) {
		editor.putInt("startSuraSP", sura);
		editor.commit();
	}

	public int getEndSura() {
		endSura = sp.getInt("endSuraSP", 0);
		return endSura;
	}

	public void setEndSura(int endSura) {
		editor.putInt("endSuraSP", endSura);
		editor.commit();
	}

	public int getEndAyah() {
		endAyah = sp.getInt("endAyahSP", 0);
		return endAyah;
	}

	public void setEndAyah(int endAyah) {
		editor.putInt("endAyahSP", endAyah);
		editor.commit();
	}

	public int getStartAyah() {
		startAyah = sp.getInt("startAyahSP", 0);
		return startAyah;
	}

	public void setStartAyah(int startAyah) {
		editor.putInt("startAyahSP", startAyah);
		editor.commit();
	}

	public int getReciterID() {
		return sp.getInt("reciterNameSP", 0);
	}

	public void setReciterID(int reciterID) {
		editor.putInt("reciterNameSP", reciterID);
		editor.commit();
	}

	/**
	 * Reading mode keeps its own key, separate from the memorize reciter stored under
	 * "reciterNameSP", so setting one choice leaves the other unchanged.
	 */
	public int getReadingModeReciterID() {
		return sp.getInt("reciterID", 0);
	}

	public void setReadingModeReciterID(int reciterID) {
		editor.putInt("reciterID", reciterID);
		editor.commit();
	}

	public int getPauseTime() {
		return sp.getInt("pausetimeSP", 0);
	}

	public void setPauseTime(int pauseTime) {
		editor.putInt("pausetimeSP", pauseTime);
		editor.commit();
	}

	/**
	 * Defaults to 1 when never saved, as getLastAyahRepeate does; the other getters default to 0.
	 */
	public int getAyahRepeateNum() {
		return sp.getInt("ayahRepeateNumSP", 1);
	}

	public void setAyahRepeateNum(int ayahRepeateNum) {
		editor.putInt("ayahRepeateNumSP", ayahRepeateNum);
		editor.commit();
	}

	public int getAyahStack() {
		return sp.getInt("ayahStackSP", 0);
	}

	public void setAyahStack(int ayahStack) {
		editor.putInt("ayahStackSP", ayahStack);
		editor.commit();
	}

	public int getLastAyahRepeate() {
		return sp.getInt("lastAyahRepeateSP", 1);
	}

	public void setLastAyahRepeate(int lastAyahRepeate) {
		editor.putInt("lastAyahRepeateSP", lastAyahRepeate);
		editor.commit();
	}

	/**
	 * Writes nine keys, each with its own commit. A failure partway leaves the earlier keys
	 * already saved.
	 */
	public void saveSettings(int startSura, int endSura, int startAya,
			int endAya, int ReciterP, int pauseT, int ayahstack, int LastRepeat,
			int ayaRepeat) {
		setStartSura(startSura);
		setEndSura(endSura);
		setStartAyah(startAya);
		setEndAyah(endAya);
		setReciterID(ReciterP);
		setPauseTime(pauseT);
		setAyahStack(ayahstack);
		setLastAyahRepeate(LastRepeat);
		setAyahRepeateNum(ayaRepeat);
	}

	/**
	 * Writes the defaults back. Pause time is written as 1, although getPauseTime returns 0 for a
	 * key that was never saved.
	 */
	public void clearSettings() {
		setStartSura(0);
		setEndSura(0);
		setStartAyah(0);
		setEndAyah(0);
		setReciterID(0);
		setPauseTime(1);
		setAyahStack(0);
		setLastAyahRepeate(1);
		setAyahRepeateNum(1);
	}

	/**
	 * suraNAME lives only in this instance and is never written to preferences.
	 */
	public String getSuraNAME() {
		return suraNAME;
	}

	public void setSuraNAME(String suraNAME) {
		this.suraNAME = suraNAME;
	}
}
