/*
 * Downloads an XML feed from a URL and turns it into a list of RadioStation objects using
 * Android's SAX element listeners. parse registers text listeners for the child tags of each
 * radioStation under root; these fill one shared RadioStation. The end of each radioStation
 * element appends that object's copy() to the result. Failures, from a malformed URL to network or
 * parse errors, surface as unchecked RuntimeExceptions.
 */
package com.calririx.slooshaj;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BaseFeedParser {
	
	private final URL feedUrl;
	
	/**
	 * Tag names must match the feed exactly; elements without a registered listener are skipped.
	 */
	static final String ROOT ="root";
	static final String RADIO_STATION = "radioStation";
	static final String NAME = "name";
	static final String DESCRIPTION = "description";
	static final String TYPE = "type";
	static final String LINK1 = "link1";
	static final String LINK2 = "link2";
	static final String LINK3 = "link3";
	static final String BIT_RATE = "bitRate";
	static final String FAV = "fav";
	
	/**
	 * A malformed URL fails here, at construction, rather than when parsing.
	 */
	protected BaseFeedParser(String feedUrl){
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	protected InputStream getInputStream() {
		try {
			// Each call opens a new connection, so every parse fetches the feed again.
			return feedUrl.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	public List<RadioStation> parse() {
		final RadioStation currentRadioStation = new RadioStation();
		RootElement root = new RootElement(ROOT);
		final List<RadioStation> radioStations = new ArrayList<RadioStation>();
		Element item = root.getChild(RADIO_STATION);
		
		item.setEndElementListener(new EndElementListener(){
			public void end() {
				radioStations.add(currentRadioStation.copy());
			}
		});
		
		item.getChild(NAME).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentRadioStation.setName(body);
			}
		});
		item.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentRadioStation.setDescription(body);
			}
		});
		item.getChild(TYPE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentRadioStation.setType(body);
			}
		});
		item.getChild(LINK1).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentRadioStation.setLink1(body);
			}
		});
		item.getChild(LINK2).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentRadioStation.setLink2(body);
			}
		});
		item.getChild(LINK3).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentRadioStation.setLink3(body);
			}
		});
		item.getChild(BIT_RATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentRadioStation.setBitRate(body);
			}
		});
		item.getChild(FAV).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentRadioStation.setFav(body);
			}
		});
        // The stream is closed after parsing. The catch also covers opening the stream, so an
        // already-unchecked exception from getInputStream is wrapped once more.
        try (InputStream input = this.getInputStream()) {
             Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
        // A feed with no radioStation elements yields an empty list.
        return radioStations;
	}
	
}
