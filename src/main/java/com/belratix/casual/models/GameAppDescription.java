package com.belratix.casual.models;

import com.belratix.base.ModelObject;

/**
 * Another game app offered to the user, as the server describes it.
 */
public class GameAppDescription extends ModelObject {
}
