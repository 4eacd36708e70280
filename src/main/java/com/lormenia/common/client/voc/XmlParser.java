/*
 * Turns a notice reply's XML into NotiResponse entries and re-decodes strings whose characters
 * hold raw bytes. parseNoti walks the pull-parser events once. A SEQ start tag opens a field map,
 * and leaf elements add their text to it. The matching SEQ end tag turns the map into a
 * NotiResponse appended to the list that getNotiResponse returns.
 */
package com.lormenia.common.client.voc;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {

    /**
     * Grows with every parseNoti call on the same instance, since nothing clears it.
     */
    private ArrayList<NotiResponse> mNotiElement = new ArrayList<NotiResponse>();
    
    public ArrayList<NotiResponse> getNotiResponse() {
        return mNotiElement;
    }
    
    /**
     * Expects each notice as a SEQ element whose children are leaf fields. If parsing throws, the
     * list keeps the entries built before the failure.
     */
    public void parseNoti(StringBuffer data) {
        try {
            String text = "";
            String srartTag = "";
            String endTag = "";
            XmlPullParserFactory factory = null;

            factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return local names without prefixes, matching the
            // plain keys NotiResponse reads.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            
            xpp.setInput(new StringReader(data.toString()));
            
            int eventType = xpp.getEventType();
            HashMap<String, String> params = null;
        
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    System.out.println("eventType =" + eventType);
                    switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        srartTag = xpp.getName();
                        System.out.println("srartTag =" + srartTag);
                        // A SEQ start tag begins a fresh map for the next entry, so fields never
                        // leak from one notice to the next.
                        if ("SEQ".equals(srartTag)) {
                            params = new HashMap<String, String>();
                        }
            
                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace between tags also arrives as TEXT. Only the text read just
                        // before a matching end tag gets stored.
                        text = xpp.getText();
                        System.out.println("parserText =" + text);
                        break;
                    case XmlPullParser.END_TAG:
                        endTag = xpp.getName();
                        System.out.println("endTag =" + endTag);
                        // Trace for <SEQ><TITLE>A</TITLE></SEQ>. TITLE's end matches the last
                        // start tag, so TITLE=A is stored. SEQ's end then differs from the last
                        // start tag TITLE, so the next branch builds the entry. A SEQ with no
                        // child elements matches here instead and yields no entry.
                        if (srartTag.equals(endTag)) {
                            System.out.println("parserText =" + text);
                            params.put(srartTag, text);
                        } else if ("SEQ".equals(endTag)) {
                            NotiResponse element = new NotiResponse();
                            element.init(params);
                            mNotiElement.add(element);
                        }
                        break;
                    }
                    eventType = xpp.next();
                }

        } catch (Exception exe) {
        
        }

    }
    
    /**
     * Reads each char of str as one ISO-8859-1 byte and decodes those bytes as UTF-8; for example,
     * chars 0xC3 0xA9 become é. Returns null for null input.
     */
    public static String LocalString(String str){
        String ret= null;
        System.out.println("LocalString = "+str);
        if(str != null){
            try {
                ret= new String(str.getBytes("8859_1"), "UTF-8");
                
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Reached only if a charset name is unsupported. It retries with a decoder that by
                // default throws on malformed UTF-8, and falls back to EUC-KR when that happens.
                try {
                    byte[] bytes= str.getBytes("8859_1");
                    
                    Charset c= Charset.forName("UTF-8");
                    
                    CharsetDecoder cd= c.newDecoder();
                    
                    try{
                        CharBuffer cb= cd.decode(ByteBuffer.wrap(bytes));
                        ret= cb.toString();
                    }catch(CharacterCodingException ce){
                        ret= new String(bytes, "EUC-KR");
                    }
                    
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        }
        
        // Stays null when even the fallback charset is unsupported.
        return ret;
    }


}
