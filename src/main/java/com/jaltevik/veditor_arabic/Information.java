/*
 * Shows a tutorial screen made of a pager filled by PagerAdapterInfo, a Start label drawn in a
 * font loaded from assets, and two arrow views published through static fields. Tapping Start or
 * pressing back opens MainActivity and finishes this screen, so the tutorial does not stay on the
 * back stack.
 */
package com.jaltevik.veditor_arabic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.adapters.PagerAdapterInfo;

public class Information extends Activity {
	TextView mStart;
	PagerAdapterInfo adapter;
	int position;
	/**
	 * Static so other classes can reach the arrows; they hold the views of the most recently
	 * created screen until it is destroyed.
	 */
	public static ImageView right_arrow,left_arrow;
	String fontPath ;
    Typeface tf ;
	ViewPager mPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information);
		
		// The font is loaded from assets once per creation and applied only to the Start label.
		fontPath = "GE SS Two Medium.otf";
        tf = Typeface.createFromAsset(getAssets(),fontPath);	
        
       		mStart = (TextView)findViewById(R.id.Start);
       		mStart.setTypeface(tf);
       		
       		right_arrow = (ImageView)findViewById(R.id.rightarrow);
       		left_arrow = (ImageView)findViewById(R.id.leftarrow);
   		
       		mStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),MainActivity.class));
				Information.this.finish();			
			}
		});
       		
       		mPager = (ViewPager)findViewById(R.id.toturial_pager);
	   		// The adapter gets this activity as its context; the pages themselves come from
	   		// PagerAdapterInfo.
	   		adapter = new PagerAdapterInfo(this);
	    	mPager.setAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		// Clearing the static arrows drops the references to this screen's views once it is
		// destroyed.
		right_arrow = left_arrow = null;
		super.onDestroy();
	}
	@Override
	public void onBackPressed()
    {
            // Back leads to MainActivity rather than to whatever screen lies below, and finish
            // removes the tutorial.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
    }
	
}
