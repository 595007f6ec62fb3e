/*
 * Observer that only logs the name given to its constructor on each update, ignoring the source
 * and the passed object.
 */
package com.ixnerio.observer;

import com.ixnerio.utils.LogUtils;

import java.util.Observable;
import java.util.Observer;

public class MyObserver implements Observer {

    private String obName;
    public MyObserver(String name) {
        obName = name;
    }

    @Override
    public void update(Observable observable, Object o) {
        LogUtils.d("MyObserver:"+obName);
    }
}
