/*
 * Base activity for a screen tied to one feature of the active gathering, which is identified by
 * the id and type given at construction. Every lookup re-reads the gathering configuration. The
 * activity hands out increasing loader ids and unregisters its local broadcast receiver on
 * destroy. After creation it calls a design hook that subclasses override. Tracking logs the
 * screen type together with a title and path that subclasses supply.
 */
package com.zenmebex.android.activities;

import android.content.*;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenmebex.android.data.configuration.Gathering;

public abstract class FeatureActivity extends FragmentActivity {
	long featureId;
	String featureType;
	BroadcastReceiver resourceLoadedReceiver;
	int loaderIds;

	public FeatureActivity(long featureId, String featureType, boolean unused) {
		this.featureId = featureId;
		this.featureType = featureType;
	}

	public Gathering getActiveGathering() {
		return Gathering.getActive(this);
	}

	Gathering getFeature() {
		// Matches the features' "id" field compared as text, so featureId 2 matches an id of 2 or
		// "2". Returns null when no feature matches.
		return getActiveGathering().getFeature("id", featureId);
	}

	Gathering getGatheringDesign() {
		return getActiveGathering().getDesign();
	}

	Gathering getCurrentDesign() {
		return getGatheringDesign();
	}

	int generateLoaderId() {
		// Pre-increment makes the first id 1, so ids start above 0 and never repeat within one
		// activity.
		return ++loaderIds;
	}

	public void registerResourceLoaded() {
	}

	void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	protected void onDestroy() {
		if (resourceLoadedReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(resourceLoadedReceiver);
		}
		super.onDestroy();
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, so subclass views already exist when the customizations are
		// applied.
		applyDesignCustomizations();
	}

	protected void applyDesignCustomizations() {
	}

	/** Stand-in for the analytics service. */
	void trackView() {
		Log.i("tracking", getTrackingScreen() + " " + getTrackingTitle() + " " + getTrackingPath());
	}

	String getTrackingScreen() {
		return featureType;
	}

	String getTrackingTitle() {
		return null;
	}

	String getTrackingPath() {
		return null;
	}
}
