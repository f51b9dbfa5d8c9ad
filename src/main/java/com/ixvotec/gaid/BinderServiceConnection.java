/*
 * Turns the asynchronous service-connection callback into a blocking call. onServiceConnected puts
 * the binder into a queue, and getConnectedBinder blocks until a binder is there.
 */
package com.ixvotec.gaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the binder of a bound service to a single waiting caller.
 */
public class BinderServiceConnection implements ServiceConnection {

	boolean connected = false;
	private final BlockingQueue<IBinder> binderQueue;

	public BinderServiceConnection() {
		binderQueue = new LinkedBlockingQueue<IBinder>();
	}

	public IBinder getConnectedBinder() throws InterruptedException {
		// The flag is set before blocking, so a second call throws IllegalStateException even
		// while the first call is still waiting.
		if (connected) {
			throw new IllegalStateException();
		} else {
			connected = true;
			return binderQueue.take();
		}
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		try {
			binderQueue.put(binder);
			return;
		} catch (InterruptedException e) {
			return;
		}
	}

	/**
	 * Disconnection is ignored, and a binder already in the queue stays there.
	 */
	public void onServiceDisconnected(ComponentName name) {
	}
}
