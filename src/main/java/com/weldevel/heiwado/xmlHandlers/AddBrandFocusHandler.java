package com.weldevel.heiwado.xmlHandlers;

/**
 * Reads a brand follow-add reply, which has the shape AddTmFocusHandler reads.
 */
public class AddBrandFocusHandler extends AddTmFocusHandler {
}
