/*
 * Builds an AppConfigInfo from the bundled appconfig XML resource, taking each value from inside
 * the Enviorment element whose value attribute matches the requested name.
 * getAppConfigByEnviorment calls getNodeValue once per setting. Each call opens a fresh parser on
 * the resource and scans it from the start, so filling one object parses the file eighteen times.
 * Settings that are absent come back as "" rather than null.
 */
package com.weldevel.heiwado.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.vo.AppConfigInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfigManager {
	private static final String EnviormentNodeName = "Enviorment";
	
	/**
	 * Get AppConfigInfo by arg enviormentName
	 * @param enviorment value attribute of the Enviorment node to read
	 */
	public static AppConfigInfo getAppConfigByEnviorment(Context cxt,
			String enviorment) {
		// Stays null only if the constructor itself throws; a failure after that returns the
		// partly filled object.
		AppConfigInfo appConfig = null;
		try {
			appConfig = new AppConfigInfo();
			// Each call reads one child tag of the selected Enviorment block; the tag names must
			// match the XML ignoring case, and misses leave "".
			appConfig.setAppName(getNodeValue(cxt, enviorment, "AppName"));
			appConfig.setAppVersion(getNodeValue(cxt, enviorment, "Version"));
			appConfig
					.setReleaseDate(getNodeValue(cxt, enviorment, "ReleaseDate"));
			appConfig.setChannel(getNodeValue(cxt, enviorment, "Channel"));
			appConfig.setRestfulServer(getNodeValue(cxt, enviorment,
					"RestfulServer"));
			appConfig.setPostServer(getNodeValue(cxt, enviorment, "PostServer"));
			appConfig.setRestfulServerIP(getNodeValue(cxt, enviorment,
					"RestfulServerIP"));
			appConfig.setRestfuAppKey(getNodeValue(cxt, enviorment,
					"RestfuAppKey"));
			appConfig.setXMPPServer(getNodeValue(cxt, enviorment, "XMPPServer"));
			appConfig.setXMPPort(getNodeValue(cxt, enviorment, "XMPPort"));
			appConfig.setXMPPort1(getNodeValue(cxt, enviorment, "XMPPort1"));
			appConfig.setXMPPLoginPrefix(getNodeValue(cxt, enviorment,
					"XMPPLoginPrefix"));

			appConfig.setTraceServer(getNodeValue(cxt, enviorment, "TraceServer"));
			appConfig.setTraceAccount(getNodeValue(cxt, enviorment,
					"TraceAccount"));
			
			appConfig.setMemberCard(getNodeValue(cxt, enviorment, "MemberCard"));
			appConfig.setMovementDetail(getNodeValue(cxt, enviorment, "MovementDetail"));
			appConfig.setProductDetail(getNodeValue(cxt, enviorment, "ProductDetail"));
			appConfig.setMkProductDetail(getNodeValue(cxt, enviorment, "MkProductDetail"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appConfig;
	}

	/**
	 * Returns "" when the environment or node is not found, or when parsing fails. Tag names and
	 * the environment value are matched ignoring case. The flag is cleared after each read and at
	 * the end of each Enviorment block, so a node is taken only inside the matching block.
	 */
	private static String getNodeValue(Context cxt, String enviorment,
			String configNodeName) {
		// Stays "" unless a matching node is found inside a matching block.
		String value = "";// default value
		Resources r = cxt.getResources();
		XmlResourceParser parser = r.getXml(R.xml.appconfig);
		if (null != parser) {
			try {
				boolean isEnviormentNode = false;
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						if (tagName.equalsIgnoreCase(EnviormentNodeName)) {// select
																			// Enviorment
							String enviormentNode = parser.getAttributeValue(
									null, "value");
							// A missing or empty value attribute never selects a block, so an
							// empty environment argument matches nothing.
							if (null != enviormentNode
									&& !enviormentNode.equals("")
									&& enviormentNode
											.equalsIgnoreCase(enviorment)) {
								
								isEnviormentNode = true;
							}
						} else if (tagName.equalsIgnoreCase(configNodeName)
								&& isEnviormentNode) {// get nodeValue
							// nextText returns the element's text and leaves the parser on its end
							// tag, so the loop's next() steps past it without reaching the END_TAG
							// case for this node.
							value = parser.nextText();
							if(value != null && !value.equals("")){
								// Only "\n" characters are removed; spaces and "\r" stay, so a
								// multi-line value becomes one joined line.
								value = value.replace("\n", "");
							}
							// Later occurrences of the same node in this block are ignored, but a
							// later block with the same value can set the flag again and overwrite
							// value.
							isEnviormentNode = false;
						}

						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase(EnviormentNodeName)) {
							isEnviormentNode = false;
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return value;
	}
}
