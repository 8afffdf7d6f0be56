/*
 * Simple XML mapping of a channel element whose item children are read inline into a list of
 * Station, with unknown elements ignored because strict is false.
 */
package com.calririx.slooshaj.models.api;

import com.calririx.slooshaj.models.presentation.Station;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "channel", strict = false)
public class Channel {
    @ElementList(inline = true, entry = "item")
    public List<Station> items;
}
