/*
 * Binds to a service in another package, waits for its binder and reads an id through one raw
 * transact call. The ServiceConnection callback runs on the main thread and passes the binder
 * through a one-slot queue to the thread calling getId. If getId itself runs on the main thread,
 * the callback cannot run while poll blocks, so poll times out and an empty string comes back.
 */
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

public final class ServiceIdSource extends IdSource {
	// hands the binder from the connection callback to the reading thread
	private final LinkedBlockingQueue<IBinder> binderQueue;
	private ServiceConnection connection;
	private final Context context;

    ServiceIdSource(final Context context) {
        // Holds at most one binder. If a binder is still unclaimed when the callback fires again,
        // put waits.
        this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
        this.connection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                try {
                	ServiceIdSource.this.binderQueue.put(binder);
                }
                catch (InterruptedException ex) {}
            }
            
            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
            }
        };
        this.context = context;
    }
    
    @Override
    public final String getId() {
        final Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.setAction(StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""), this.context.getPackageName());
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                // Waits up to three seconds. On timeout the binder is null, so transact throws and
                // the catch below returns an empty string.
                final IBinder binder = this.binderQueue.poll(3, TimeUnit.SECONDS);
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                String id;
                try {
                    data.writeInterfaceToken(StringDecoder.decode("", ""));
                    // The interface token and transaction code 3 must match the remote side's
                    // interface. Flags 0 makes the call synchronous, so the reply is filled before
                    // transact returns.
                    binder.transact(3, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; the catch below
                    // turns it into an empty result.
                    reply.readException();
                    id = reply.readString();
                }
                catch (Throwable t) {
                	return "";
                }
                finally {
                    data.recycle();
                    reply.recycle();
                    // Runs after the transaction whether it succeeded or threw, so a successful
                    // bind is always paired with an unbind on these paths.
                    this.context.unbindService(this.connection);
                }
                return id;
            }
            catch (Exception ex) {
            	return "";
            }
        }
        // bindService returned false, so no callback will arrive and there is nothing to unbind.
        return "";
    }
}
