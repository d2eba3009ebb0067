package com.belratix.base;

/**
 * Base of the objects that ModelObjectManager builds from server data; their fields are set by name.
 */
public class ModelObject {
}
