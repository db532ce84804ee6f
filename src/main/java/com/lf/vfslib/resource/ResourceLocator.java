package com.lf.vfslib.resource;

/**
 * Anchor for the resources in this package, such as deploy.properties and release_notes.xml,
 * which are read with ResourceLocator.class.getResourceAsStream.
 */
public class ResourceLocator {
}
