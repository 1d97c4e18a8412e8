package com.weldevel.heiwado.vo;

import com.weldevel.heiwado.common.LocationTool;

/**
 * A location reply: the same position and address as LocationTool.LocationInfo.
 */
public class LocationInfo extends LocationTool.LocationInfo {
}
