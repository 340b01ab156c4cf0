/*
 * Carries one sync result code and an untyped payload from the sync dispatcher to its observers,
 * with no setters.
 */
package com.telbevex.cloudz.service;

public class SyncUpdateMessage {

    public static final int SYNC_EXCEPTION = 1;

	private int messageCode;
	private Object what;
	
	public static final int SYNC_SUCCESSFUL = 0;
	/**
	 * Codes chain from SYNC_EXCEPTION at 1, so this is 2, then 3, 4 and 5, while SYNC_SUCCESSFUL
	 * is 0.
	 */
	public static final int SYNC_NET_UNAVAILABLE = SYNC_EXCEPTION + 1;
	public static final int SYNC_FORBIDDEN = SYNC_NET_UNAVAILABLE + 1;
	public static final int SYNC_MAINTENANCE = SYNC_FORBIDDEN + 1;
    public static final int SYNC_JSON_SYNTAX = SYNC_MAINTENANCE + 1;


    public SyncUpdateMessage(int messageCode, Object what){
		this.messageCode = messageCode;
		this.what = what;
	}

    public int getMessageCode() {
        return messageCode;
    }

    public Object getWhat() {
        return what;
    }
}
