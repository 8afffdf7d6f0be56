/*
 * Shared constants: player status codes numbered 1 to 6, and four stream address strings.
 * Interface fields are implicitly public, static and final.
 */
package com.calririx.slooshaj;

public interface AppInterface {
	
	int PLAYER_USER_STOPPED = 1;
	int PLAYER_ILLEGAL_STATE_EXCEPTION = 2;
	int PLAYER_IO_EXCEPTION = 3;
	int PLAYER_URL_EXCEPTION = 4;
	int PLAYER_UNSUPPORTED_FORMAT = 5;
	int PLAYER_COULD_NOT_CONNECT = 6;
	
	static String url1 = "http://shout.stream-radio.net:8020/";
	static String url2 = "http://tv29.stream-music.net:8200/";
	static String url3 = "http://tv27.stream-music.net:8100/";
	static String url4 = "http://203.0.113.4:8001/";

}
