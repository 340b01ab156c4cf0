/*
 * Relays sync results to observers through one shared instance, wrapping each code and payload in
 * a message; a call with a null method is dropped without notifying anyone.
 */
package com.telbevex.cloudz.service;

import com.telbevex.cloudz.api.ServerApiMethod;
import com.telbevex.cloudz.api.ServerApiSyncMessage;

import java.util.Observable;

public class SyncManager extends Observable {
	
	private static SyncManager instance = new SyncManager();
	
	private SyncManager(){}
	
	public static SyncManager getInstance(){
		return instance;
	}
	
	public void sync(int messageCode, Object what){
		dispatch(new SyncUpdateMessage(messageCode, what));
	}

    public void sync(ServerApiMethod method, int messageCode, Object what){
        if(method != null){
            dispatch(new ServerApiSyncMessage(method, messageCode, what));
        }
    }

    private void dispatch(SyncUpdateMessage message){
        // Observable.notifyObservers does nothing unless the changed flag is set first.
        setChanged();
        notifyObservers(message);
    }



}
