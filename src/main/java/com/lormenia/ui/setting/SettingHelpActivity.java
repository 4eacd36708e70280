/*
 * Builds a help screen of question-and-answer items read from an XML resource, with each answer
 * toggled by tapping its item. When an answer opens, the screen scrolls just far enough to show
 * the whole item. An optional "moveTo" extra gives the index of an item to open on start.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormenia.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Help
 */
public class SettingHelpActivity extends Activity implements View.OnClickListener {

	private ScrollView mScroll;
	private View mSelView;
	/**
	 * Screen height in pixels, compared with each opened item's bottom edge on screen to decide
	 * how far to scroll.
	 */
	private int mDisplayHeight;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_activity);
        
        // -1 when the extra is missing, meaning no item is opened automatically.
        int moveTo = getIntent().getIntExtra("moveTo", -1);
        
        mScroll = (ScrollView) findViewById(R.id.scroll);

        Display display = ((WindowManager)SettingHelpActivity.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mDisplayHeight = display.getHeight(); //화면 높이

        //도움말 내용 추출
        ArrayList<ContentValues> list = getHelpContent();

        LinearLayout ll = (LinearLayout) findViewById(R.id.help_content);
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < list.size(); i++) {
            View view = inflater.inflate(R.layout.help_item, null);

            TextView question = (TextView) view.findViewById(R.id.question);
            question.setText(list.get(i).getAsString("question"));

            TextView answer = (TextView) view.findViewById(R.id.answer);
            // Autolinking is turned off before the HTML text is set, so the links from
            // Html.fromHtml are kept, and LinkMovementMethod makes them clickable.
            answer.setAutoLinkMask(0);
            answer.setText(Html.fromHtml(list.get(i).getAsString("answer")));
            answer.setMovementMethod(LinkMovementMethod.getInstance());

            // The whole item, not only the question, toggles the answer.
            view.setOnClickListener(this);
            ll.addView(view);
        }
        
        if (moveTo > -1) {
        	// The child index matches the list order, since items are added in the order they were
        	// parsed.
        	mSelView = ll.getChildAt(moveTo);
        	onClick(mSelView);
        }
        
    }

    @Override
    public void onClick(View v) {
        TextView answer = (TextView) v.findViewById(R.id.answer);
        ImageView button = (ImageView) v.findViewById(R.id.btn_more);

        // A visibility other than GONE or VISIBLE leaves the item as it is.
        if (answer.getVisibility() == View.GONE) {
            answer.setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.help_more_btn_sel);
            
            // Remembered for the posted scroll, which reads it later.
            mSelView = v;
            scroll();
            
        }
        else if (answer.getVisibility() == View.VISIBLE) {
            answer.setVisibility(View.GONE);
            button.setImageResource(R.drawable.help_more_btn_nor);
        }
    }
    
    private void scroll() {
        // Posted so it runs after the newly shown answer has been laid out and its height is
        // known.
        mScroll.post(new Runnable() {
			
			@Override
			public void run() {
				int[] location = new int[2];
				mSelView.getLocationOnScreen(location);
				// Scrolls by the overflow only: an item whose top is at 1500 with height 400 on an
				// 1800 pixel screen is moved up 100, and an item already fully visible is not
				// scrolled.
				if (location[1] + mSelView.getHeight() > mDisplayHeight) {
					mScroll.smoothScrollBy(0, (location[1]+mSelView.getHeight()) - mDisplayHeight);
				}
			}
		});
    	
    }

    /*
     * 1. 도움말 내용을 읽는다.
     * @param nothing
     * @return ArrayList<ContentValues> (xml을 읽어서 저장할 리스트객체)
     */
    private ArrayList<ContentValues> getHelpContent() {
        ArrayList<ContentValues> contents = null;
        ContentValues data = null;

        int evtType = 0;
        String currElement = null;

        //xml 을 Parsing 하기 위한 Parser를 생성한다.
        XmlResourceParser xpp = getResources().getXml(R.xml.help_contents);
        
        // Each content element becomes one ContentValues, with its child elements stored under
        // their tag names, so a content holding question and answer elements gives keys question
        // and answer.
        try {
            xpp.next();
            evtType = xpp.getEventType();
        
            //xml을 끝까지 읽을때 까지 반복한다.
            while (evtType != XmlPullParser.END_DOCUMENT) {
                //문서의 처음이면 새로운 리스트를 생성한다.
                if (evtType == XmlPullParser.START_DOCUMENT) {
                    contents = new ArrayList<ContentValues>();
                }
                //태그의 시작부분이면
                else if (evtType == XmlPullParser.START_TAG) {
                    //현재 태그의 이름을 얻어온다.
                    String tag = xpp.getName();
                    //content 태그면 새로운 컨텐트 객체를 생성한다.
                    if (tag.equals("content")) {
                        data = new ContentValues();
                    } else {
                        currElement = tag;
                    }
                }
                // end Tag 인경우 content를 끝낸다.
                else if (evtType == XmlPullParser.END_TAG) {
                    String tag = xpp.getName();
                    // The finished entry is added only on the closing content tag.
                    if (tag.equals("content")) {
                        contents.add(data);
                    }
                }
                // content의 각 필드값들을 객체에 세팅함.
                else if (evtType == XmlPullParser.TEXT) {
                    // Text goes under the most recent tag name other than content.
                    data.put(currElement, xpp.getText());
                }
                evtType = xpp.next();
            }
        
        }
        catch (XmlPullParserException e) {
            // On a parse or read error the list built so far is returned.
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The parser is closed whether parsing succeeded or not.
            xpp.close();
        }
        return contents;
    }

}
