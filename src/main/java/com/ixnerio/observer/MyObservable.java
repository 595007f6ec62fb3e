/*
 * Lazily created shared Observable whose setDataChange marks it changed and immediately pushes the
 * given object to every registered observer.
 */
package com.ixnerio.observer;

import java.util.Observable;

public class MyObservable extends Observable {
	private static MyObservable mMyObservable;
	public int type;
	public static MyObservable getInstance() {
		if (mMyObservable == null) {
			mMyObservable = new MyObservable();
		}
		return mMyObservable;
	}

	public void setDataChange(Object object) {
		super.setChanged();
		super.notifyObservers(object);
	}
}
