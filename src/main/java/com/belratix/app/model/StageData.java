/*
 * Game-specific stage data type that adds nothing to StageDataBase.
 */
package com.belratix.app.model;

import com.belratix.casual.models.StageDataBase;

public class StageData extends StageDataBase {
}
