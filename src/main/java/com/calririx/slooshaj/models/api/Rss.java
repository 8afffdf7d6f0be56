/*
 * Maps the root rss element of the station list feed to its version attribute and one required
 * channel element.
 */
package com.calririx.slooshaj.models.api;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "rss")
public class Rss {
    @Attribute(name = "version")
    public String version;

    @Element(name = "channel")
    public Channel channel;
}
