package com.my.mcsocial;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Mail.Ru OAuth: only its settings are registered; nothing else uses it.
 */
public class MCSMailRuOauth {

    private static String CLIENT_ID;

    static class ExternalSDK implements MCSConfig.ExternalSDK {

        public String getSdkName() {
            return "MailRuOauth";
        }

        public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
            CLIENT_ID = MCSConfig.readAttributes(parser, getSdkName()).get("ClientId");
        }
    }
}
