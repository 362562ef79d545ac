/*
 * Loads MCSocial settings from an XML asset into a process-wide singleton. The document must be an
 * MCSocial root holding an Options element followed by an ExternalSDK element; Options may set the
 * Debug flag, and each child of ExternalSDK goes to the matching registered SDK reader, so
 * registerExternalSDK has to run before loadFromFile for an SDK to get its settings. Each reader
 * starts on its element's start tag and must leave the parser on that element's end tag. Load
 * failures are logged and keep values already read.
 */
package com.my.mcsocial;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Settings for MCSocial
 *
 */
public class MCSConfig {
	final static String CONFIG_FILE_NAME = "MCSocial.xml";
	private static final String NS = "";
	
	private static MCSConfig mInstance;
	
	private boolean mDebug = true;
	/**
	 * Keyed by getSdkName; Hashtable throws NullPointerException on a null name, and a second
	 * reader with the same name replaces the first.
	 */
	private Map<String, ExternalSDK> mExternalSDKs = new Hashtable<String, MCSConfig.ExternalSDK>();
	
	private MCSConfig() {}
	
	/**
     * Get instance of the MCSConfig object
     * @return MCSConfig instance
     */
    public static synchronized MCSConfig instance() {
		if (mInstance == null) mInstance = new MCSConfig();
		return mInstance;
	}
    
    public boolean debug() {return mDebug;}
    public void setDebug(boolean debug) {mDebug = debug;}
    
    void registerExternalSDK(ExternalSDK sdk) {
    	mExternalSDKs.put(sdk.getSdkName(), sdk);
    }
    
    void loadFromFile(Context context) {
    	try {
    		// Every exception, a missing asset included, is logged by one of the catches and not
    		// rethrown.
    		loadFromInputStream(context.getAssets().open(CONFIG_FILE_NAME));
    	}catch(XmlPullParserException e) {
			MCSLog.error(CONFIG_FILE_NAME + " parsing error - " + e.getMessage(), e);
		}catch(IOException e) {
			MCSLog.error(CONFIG_FILE_NAME + " read file error - " + e.getMessage(), e);
		}catch(Exception e) {
			MCSLog.error(CONFIG_FILE_NAME + " other error - " + e.getMessage(), e);
		}
    }
		
	private void loadFromInputStream(InputStream is) throws XmlPullParserException, IOException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(is, "UTF-8");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, NS, "MCSocial");
            // Moves past whitespace onto Options' start tag; readOptions later leaves the parser
            // on ExternalSDK's start tag.
            parser.nextTag();
            readOptions(parser);
        	readSDKs(parser);
            // readSDKs stops on ExternalSDK's end tag, so a single nextTag reaches the root's end
            // tag.
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, NS, "MCSocial");
		}finally {
			is.close();
		}
	}

	private void readOptions(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NS, "Options");
		// Each child is read or skipped to its own end tag, so the end tag that stops the loop
		// is Options'.
		while(parser.next() != XmlPullParser.END_TAG) {
	        if ("Options".equals(parser.getName()) || parser.getEventType() == XmlPullParser.END_DOCUMENT) {
	            break;
	        }
	        if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            // Unknown children, with or without content, are skipped to their own end tag.
            if (name.equals("Debug")) mDebug = readBoolean(parser, "Debug");
            else skip(parser);
        }
        parser.require(XmlPullParser.END_TAG, NS, "Options");
        // Steps to the next start tag, which readSDKs requires to be ExternalSDK.
        parser.nextTag();
	}
	
	private void readSDKs(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NS, "ExternalSDK");
		while(parser.next() != XmlPullParser.END_TAG) {
	        if ("ExternalSDK".equals(parser.getName()) || parser.getEventType() == XmlPullParser.END_DOCUMENT) {
	            break;
	        }
	        if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            // Only registered SDKs get their element, the rest are skipped; each readSettings must
            // leave the parser on that element's end tag.
            if (mExternalSDKs.containsKey(name)) {
            	mExternalSDKs.get(name).readSettings(parser);
            } else {
            	skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, NS, "ExternalSDK");
	}

	/** Moves from an element's start tag to its own end tag, past any nested elements. */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Depth counts open elements: starting on A in <A><B/></A> it goes 1, then 2 at B, 1 at
		// B's end and 0 at A's end, leaving the parser on A's end tag.
		for (int depth = 1; depth > 0; ) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) depth++;
			else if (event == XmlPullParser.END_TAG) depth--;
		}
	}

	private boolean readBoolean(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NS, name);	
		String text = readText(parser);
		parser.require(XmlPullParser.END_TAG, NS, name);
		// Only the exact text "true" gives true; "True", "1" or an empty element give false.
		return text.equals("true");
	}
	
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
	    String result = "";
	    // On an empty element next() lands straight on the end tag and "" is returned; with text,
	    // nextTag moves on to the end tag, so both paths finish there.
	    if (parser.next() == XmlPullParser.TEXT) {
	        result = parser.getText();
	        parser.nextTag();
	    }
	    return result;
	}
	
	/** An SDK element's attributes; the element must be empty, as MCSConfig expects. */
	static Map<String, String> readAttributes(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		// A null namespace matches the element in any namespace; the later nextTag throws if the
		// element holds text or children.
		parser.require(XmlPullParser.START_TAG, null, name);
		Map<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			result.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, name);
		return result;
	}

	interface ExternalSDK {
		String getSdkName();
		void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException;
	}
}
