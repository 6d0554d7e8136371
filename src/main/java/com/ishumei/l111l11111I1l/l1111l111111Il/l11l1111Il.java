package com.ishumei.l111l11111I1l.l1111l111111Il;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.rentarel.strings.StringDecoder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class l11l1111Il extends l111l1111lI1l {
	// hands the binder from the connection callback to the reading thread
	private final LinkedBlockingQueue<IBinder> l111l11111lIl;
	private ServiceConnection l111l11111I1l;
	private final Context l1111l111111Il;

    l11l1111Il(final Context context) {
        this.l111l11111lIl = new LinkedBlockingQueue<IBinder>(1);
        this.l111l11111I1l = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                try {
                	l11l1111Il.this.l111l11111lIl.put(binder);
                }
                catch (InterruptedException ex) {}
            }
            
            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
            }
        };
        this.l1111l111111Il = context;
    }
    
    @Override
    public final String l1111l111111Il() {
        final Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.setAction(StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""), this.l1111l111111Il.getPackageName());
        if (this.l1111l111111Il.bindService(intent, this.l111l11111I1l, 1)) {
            try {
                final IBinder binder = this.l111l11111lIl.poll(3, TimeUnit.SECONDS);
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                String readString;
                try {
                    obtain.writeInterfaceToken(StringDecoder.decode("", ""));
                    binder.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    readString = obtain2.readString();
                }
                catch (Throwable t2) {
                	return "";
                }
                finally {
                    obtain.recycle();
                    obtain2.recycle();
                    this.l1111l111111Il.unbindService(this.l111l11111I1l);
                }
                return readString;
            }
            catch (Exception ex) {
            	return "";
            }
        }
        return "";
    }
}
