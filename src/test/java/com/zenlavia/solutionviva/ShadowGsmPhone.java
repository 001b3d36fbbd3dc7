package com.zenlavia.solutionviva;

import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The technician's GSM phone as the app was written for: its radio lists the neighbouring cells
 * (none in reach here). Robolectric has no radio service, so the framework would answer null.
 * Registered for every test in robolectric.properties.
 */
@Implements(TelephonyManager.class)
public class ShadowGsmPhone extends ShadowTelephonyManager {

	@Implementation
	protected List<NeighboringCellInfo> getNeighboringCellInfo() {
		return new ArrayList<>();
	}
}
