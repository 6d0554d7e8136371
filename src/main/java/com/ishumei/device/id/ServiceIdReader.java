/*
 * Binds to a service, waits for its binder, and sends one Binder transaction whose reply carries a
 * device identifier string. The ServiceConnection callback hands the binder to readId through a
 * one-slot queue, so readId blocks until the callback runs or the wait runs out. A failed bind, a
 * timeout or any exception returns the empty string.
 */
package com.ishumei.device.id;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.rentarel.strings.StringDecoder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ServiceIdReader extends DeviceIdReader {
    /**
     * Capacity 1 holds the single binder a connection delivers; put waits if an earlier binder is
     * still unread.
     */
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (Exception e) {

            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {}

    };
    private Context context;

    ServiceIdReader(Context context) {
        this.context = context;
    }

    @Override
    public final String readId() {
        String id = "";
        Intent intent = new Intent();
        intent.setAction(StringDecoder.decrypt("", ""));
        intent.setComponent(new ComponentName(StringDecoder.decrypt("", ""),
                StringDecoder.decrypt("", "")));
        boolean isSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (isSuccess) {
            try {
                // Waits up to 3 seconds for the service connection to hand over its binder.
                IBinder binder = binderQueue.poll(3, TimeUnit.SECONDS);
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    String descriptor = StringDecoder.decrypt("", "");
                    data.writeInterfaceToken(descriptor);

                    // Flags 0 make this a synchronous call; readException rethrows any remote
                    // failure before the string is read, leaving id empty. If poll timed out,
                    // binder is null, and this line throws into the inner catch.
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                    id = reply.readString();

                } catch (Throwable e) {
                }
                // Unbinding comes after the inner catch, so the connection is released whether the
                // transaction succeeded or threw.
                context.unbindService(connection);

                data.recycle();
                reply.recycle();
            } catch (Exception e) {
            }
        }


        return id;
    }
}
