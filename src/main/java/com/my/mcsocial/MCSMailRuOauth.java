package com.my.mcsocial;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Mail.Ru OAuth: only registered, its element of MCSocial.xml read past; nothing else uses it.
 */
public class MCSMailRuOauth {

    static class ExternalSDK implements MCSConfig.ExternalSDK {

        public String getSdkName() {
            return "MailRuOauth";
        }

        public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
            // The attributes are read only to move past the element; their values are dropped.
            MCSConfig.readAttributes(parser, getSdkName());
        }
    }
}
