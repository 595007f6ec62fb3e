package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the location SDK's manager, a device: there is no location provider here, so
 * each request is answered once, on the main looper, with a non-zero error and a reason and no
 * fix. removeUpdates drops an answer that has not been delivered yet. getInstance gives each
 * caller its own manager, so nothing outlives the screen that asked.
 */
public class TencentLocationManager {

	/** The error code the stand-in answers with. */
	public static final int ERROR_NO_PROVIDER = 1;

	public static final String NO_PROVIDER_REASON = "no location provider on this device";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<TencentLocationListener, Runnable> pending =
			new HashMap<TencentLocationListener, Runnable>();
	private int coordinateType;

	public static TencentLocationManager getInstance(Context context) {
		return new TencentLocationManager();
	}

	public void setCoordinateType(int coordinateType) {
		this.coordinateType = coordinateType;
	}

	public int requestLocationUpdates(TencentLocationRequest request,
			final TencentLocationListener listener) {
		removeUpdates(listener);
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				listener.onLocationChanged(null, ERROR_NO_PROVIDER, NO_PROVIDER_REASON);
			}
		};
		pending.put(listener, answer);
		handler.post(answer);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		Runnable answer = pending.remove(listener);
		if (answer != null) {
			handler.removeCallbacks(answer);
		}
	}
}
