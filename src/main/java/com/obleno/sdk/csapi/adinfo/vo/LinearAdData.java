package com.obleno.sdk.csapi.adinfo.vo;

import com.obleno.sdk.csapi.adinfo.NonLinearAdEntry;

import java.util.ArrayList;

/**
 * A non-linear creative taken over from a wrapper.
 */
public class LinearAdData extends NonLinearAdEntry {
	public ArrayList<String> originalResources;
	public boolean hasResource;
}
