package com.jalvaren.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A link the server hands out for a further call, read from its uri element.
 */
@Root(strict = false)
public class CommandPath {

    /**
     * Optional, and strict = false ignores other elements, so an answer without uri parses and
     * getUri returns null.
     */
    @Element(name = "uri", required = false)
    private String uri;

    public String getUri() {
        return uri;
    }
}
