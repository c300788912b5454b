/*
 * Resolves the device advertising ID info, first through AnalyticsData. When that yields nothing
 * or an empty ID, it binds to the Google Play services advertising ID service and talks to it over
 * raw Binder transactions. The service connection hands the binder from the connection callback to
 * the waiting caller through a blocking queue. The nested interface wraps that binder in a proxy
 * that writes the interface token and the transaction codes 1 and 2, the same codes its own
 * onTransact dispatches on. Failures on the fallback path end in a null result rather than an
 * exception.
 */
package com.nordanix.plugins.gluanalytics.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.nordanix.plugins.gluanalytics.AnalyticsData;
import com.nordanix.plugins.gluanalytics.AnalyticsData.AdvertisingIdInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GoogleAdvertisingIDUtil {
	private static final String ADVERTISING_ID_SERVICE_NAME = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static AdvertisingIdInfo getAdvertisingIdInfo(final Context context) {
		final AdvertisingIdInfo advertisingIdData = AnalyticsData.getAdvertisingIdInfo(context);
		// Falls back when the primary info is null or its advertisingId is null or empty.
		return ((advertisingIdData != null) && !isAdvertisingIDEmpty(advertisingIdData)) ? advertisingIdData : getAdvertisingIDByBackupMethod(context);
	}

	private static boolean isAdvertisingIDEmpty(AdvertisingIdInfo adInfo) {
		return (adInfo != null) && TextUtils.isEmpty(adInfo.advertisingId);
	}

	@SuppressWarnings("finally")
	private static AdvertisingIdInfo getAdvertisingIDByBackupMethod(final Context context) {
		AdvertisingIdInfo advertisingIdInfo = null;
		try {
			advertisingIdInfo = queryAdvertisingIDFromService(context);
		} catch (Throwable t) {
		} finally {
			// Returning from finally discards any Throwable from the service query, not only
			// exceptions, and the caller gets null.
			return advertisingIdInfo;
		}
	}

	private static AdvertisingIdInfo queryAdvertisingIDFromService(final Context context) {
		AdvertisingIdInfo advertisingIdInfo = null;
		final GoogleAdvertisingServiceConnection connection = new GoogleAdvertisingServiceConnection();
		final Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");

		boolean success = false;
		try {
			// An exception from bindService is treated the same as a false return, and no unbind
			// is attempted.
			success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Throwable t) {
		}

		if (success) {
			try {
				// getBinder blocks until onServiceConnected has queued the binder, so this call
				// waits for the connection to be made.
				final GoogleAdvertisingInfo advertisingInfo = GoogleAdvertisingInfo.GoogleAdvertisingInfoBinder.create(connection.getBinder());
				advertisingIdInfo = new AdvertisingIdInfo(advertisingInfo.getId(), advertisingInfo.getEnabled(true));
			} catch (Throwable t) {
			} finally {
				if (success) {
					// Unbinding in finally releases the connection whether or not the reads
					// succeeded.
					context.unbindService(connection);
				}
			}
		}

		return advertisingIdInfo;
	}

	private static class GoogleAdvertisingServiceConnection implements ServiceConnection {
		/**
		 * Carries the binder from the connection callback to the caller blocked in getBinder.
		 */
		private final BlockingQueue<IBinder> mBinderQueue = new LinkedBlockingQueue<IBinder>();
		boolean mConsumed = false;

		GoogleAdvertisingServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mBinderQueue.put(service);
			} catch (Throwable t) {
				// Do nothing
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Do nothing
		}

		IBinder getBinder() throws InterruptedException {
			// Each connection hands out its binder once; a second call throws
			// IllegalStateException.
			if (mConsumed) {
				throw new IllegalStateException();
			}
			mConsumed = true;
			return mBinderQueue.take();
		}
	}

	private interface GoogleAdvertisingInfo extends IInterface {
		String getId() throws RemoteException;
		boolean getEnabled(boolean limitAdTrackingEnabled) throws RemoteException;

		static abstract class GoogleAdvertisingInfoBinder extends Binder implements GoogleAdvertisingInfo {
			public static GoogleAdvertisingInfo create(final IBinder binder) {
				if (binder == null) {
					return null;
				}
				// queryLocalInterface returns an object only when the service lives in this
				// process; otherwise the binder is wrapped in a proxy that marshals calls through
				// Parcels.
				final IInterface iface = binder.queryLocalInterface(ADVERTISING_ID_SERVICE_NAME);
				if (iface instanceof GoogleAdvertisingInfo) {
					return (GoogleAdvertisingInfo) iface;
				}
				return new GoogleAdvertisingInfoImplementation(binder);
			}

			@Override
			public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				switch (code) {
					case 1: {
						// Rejects parcels whose interface token does not match the service name
						// the proxy writes.
						data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
						final String id = getId();
						reply.writeNoException();
						reply.writeString(id);
						return true;
					}
					case 2: {
						data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
						// Booleans travel as ints, with nonzero meaning true, matching the proxy's
						// writeInt.
						boolean limitAdTrackingEnabled = (data.readInt() != 0);
						final boolean enabled = getEnabled(limitAdTrackingEnabled);
						reply.writeNoException();
						reply.writeInt(enabled ? 1 : 0);
						return true;
					}
				}
				return super.onTransact(code, data, reply, flags);
			}

			private static class GoogleAdvertisingInfoImplementation implements GoogleAdvertisingInfo {
				private final IBinder mBinder;

				GoogleAdvertisingInfoImplementation(final IBinder binder) {
					mBinder = binder;
				}

				public IBinder asBinder() {
					return mBinder;
				}

				public String getId() throws RemoteException {
					final Parcel data = Parcel.obtain();
					final Parcel reply = Parcel.obtain();
					try {
						data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
						mBinder.transact(1, data, reply, 0);
						// readException rethrows any exception the remote side wrote into the
						// reply, before the result is read.
						reply.readException();
						return reply.readString();
					} finally {
						// Both parcels come from Parcel.obtain and are returned even when the
						// transaction throws.
						reply.recycle();
						data.recycle();
					}
				}

				public boolean getEnabled(boolean limitAdTrackingEnabled) throws RemoteException {
					final Parcel data = Parcel.obtain();
					final Parcel reply = Parcel.obtain();
					try {
						data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
						data.writeInt(limitAdTrackingEnabled ? 1 : 0);
						mBinder.transact(2, data, reply, 0);
						reply.readException();
						return (reply.readInt() != 0);
					} finally {
						reply.recycle();
						data.recycle();
					}
				}
			}
		}
	}

}
