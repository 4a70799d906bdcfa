/*
 * Declares play control calls for the current list as an IInterface. Stub is the Binder that a
 * service extends to implement them. Its constructor attaches the Stub under DESCRIPTOR, and
 * asBinder returns the Stub itself.
 */
package com.brilemex.child.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The player service's binder interface (MusicPlayerService.MyBinder): play control of the
 * current list. Clients in the app's own process get the Stub itself.
 */
public interface MusicListener extends IInterface {

	boolean isPlaying() throws RemoteException;

	void play() throws RemoteException;

	void pause() throws RemoteException;

	void stop() throws RemoteException;

	void previous() throws RemoteException;

	void next() throws RemoteException;

	void jump(int pos) throws RemoteException;

	void changeList() throws RemoteException;

	abstract class Stub extends Binder implements MusicListener {
		private static final String DESCRIPTOR = "com.brilemex.child.aidl.MusicListener";

		public Stub() {
			// Registering under the descriptor makes queryLocalInterface with the same string
			// return this object, which is how a client in the same process gets the Stub without
			// a proxy.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
