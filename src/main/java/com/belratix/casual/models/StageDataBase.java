package com.belratix.casual.models;

/**
 * Base of the app's stage data; declares nothing yet.
 */
public class StageDataBase {
}
